/*
 * Stand-in for Google Play services' fused location and settings client (play-services-location),
 * which Robolectric cannot run. Locations come from Android's LocationManager; the settings check
 * passes when the GPS provider is on and otherwise asks for the location settings screen.
 */
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmField val API = Api()

    @JvmStatic fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
    @JvmStatic fun getSettingsClient(context: Context) = SettingsClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(LocationManager::class.java)

    /** The newest fix any enabled provider holds, or null. */
    val lastLocation: Task<Location?>
        get() = Task.of(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })

    private val listeners = HashMap<LocationCallback, android.location.LocationListener>()

    /**
     * The request is ignored: updates always come from the GPS provider with no minimum time or
     * distance, while the real client follows the request's priority and intervals.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val listener = android.location.LocationListener { location -> callback.onLocationResult(LocationResult(listOf(location))) }
        listeners[callback] = listener
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, looper)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
    }
}

class LocationRequest private constructor() {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic fun create() = LocationRequest()
    }
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) = Unit
}

class LocationResult internal constructor(val locations: List<Location>)

class LocationSettingsRequest private constructor() {
    class Builder {
        fun setAlwaysShow(show: Boolean) = this
        fun addLocationRequest(request: LocationRequest) = this
        fun build() = LocationSettingsRequest()
    }
}

class LocationSettingsResponse internal constructor()

class SettingsClient internal constructor(private val context: Context) {
    /**
     * The request is ignored, and only the GPS provider decides, while the real check weighs what
     * the request needs.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> =
        if (context.getSystemService(LocationManager::class.java).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Task.of(LocationSettingsResponse())
        } else {
            Task.failed(ResolvableApiException(PendingIntent.getActivity(context, 0,
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)))
        }
}
