/*
 * apiHelper reads AppContainer.storage on every access instead of keeping it, so existing view
 * models see a later change there; apiService returns the same object.
 */
package app.fragment

import androidx.lifecycle.ViewModel
import app.api.ApiHelper
import app.di.AppContainer

/** The base of the view models and repositories that call the back end. */
open class BaseViewModel : ViewModel() {
    val apiHelper: ApiHelper get() = AppContainer.storage

    fun apiService(): ApiHelper = apiHelper
}
