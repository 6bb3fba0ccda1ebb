/*
 * Holds the settings result as LiveData for the screen to observe; it starts with no value.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.payment.util.Resource

/** The settings screen's state: a successful result closes the screen. */
class SettingsViewModel : ViewModel() {
    val result = MutableLiveData<Resource<Any>>()
}
