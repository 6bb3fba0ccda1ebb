/*
 * initialize must run before application is read; because it is lateinit, an earlier read throws
 * UninitializedPropertyAccessException.
 */
package app.di

import android.app.Application

/** Keeps the merchant app's Application, which each start call hands in. */
object SdkInitializer {
    lateinit var application: Application
        private set

    fun initialize(application: Application) {
        this.application = application
    }
}
