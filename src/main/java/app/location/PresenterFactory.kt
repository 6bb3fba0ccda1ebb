/*
 * Holds a context, a location listener and a GPS state listener as process-wide state and builds a
 * location provider from them. All three setters must run before createPresenter, which
 * dereferences each value with !! and throws if any is still null. The values persist between
 * calls, so a caller that skips a setter reuses the value stored earlier.
 */
package app.location

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailability
import com.zaltevex.fawrypay.ui.activities.choose_location_activity.BaseLocationProvider
import com.zaltevex.fawrypay.ui.activities.choose_location_activity.FusedLocationProvider

object PresenterFactory {
    private var context: Context? = null
    private var dataSource: LocationListener? = null
    private var listener: GpsStateListener? = null

    fun createPresenter(): BaseLocationProvider {
        // Both branches currently build the fused provider.
        return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            FusedLocationProvider(context!!, dataSource!!, listener!!)
        } else {
            FusedLocationProvider(context!!, dataSource!!, listener!!)
        }
    }

    fun setContext(context: Context?) {
        this.context = context
    }

    fun setListener(listener: GpsStateListener?) {
        this.listener = listener
    }

    fun setDataSource(dataSource: LocationListener?) {
        this.dataSource = dataSource
    }
}
