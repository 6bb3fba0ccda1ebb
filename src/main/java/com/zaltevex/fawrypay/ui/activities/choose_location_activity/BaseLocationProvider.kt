/*
 * Holds the LocationManager checks a location screen makes: whether a GPS provider exists, whether
 * location permission is granted, and whether GPS and network are both on. Subclasses start and
 * stop updates and pass each batch of locations to handleLocations, which forwards only the last
 * one, or null for an empty batch.
 */
package com.zaltevex.fawrypay.ui.activities.choose_location_activity

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.location.LocationManager
import app.location.GpsStateListener
import app.location.LocationListener
import app.payment.util.PaymentUtils
import com.google.android.gms.common.api.ResolvableApiException

/** Reports device locations to the listener; subclasses decide how updates are started. */
abstract class BaseLocationProvider(
    context: Context,
    private val listener: LocationListener,
    gpsStateListener: GpsStateListener
) {
    private val appContext = context
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    abstract fun startLocationUpdates(activity: Activity)

    /** Stops the updates that startLocationUpdates began. */
    abstract fun stopLocationUpdates()

    fun isGpsProviderPresent() = locationManager.allProviders.contains(LocationManager.GPS_PROVIDER)

    fun hasLocationPermission() = PaymentUtils.hasPermissions(appContext, PaymentUtils.locationPermissions)

    /**
     * Both providers must be enabled; GPS on with network off gives false.
     */
    fun isGpsAndNetworkEnabled() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    /** The newest of the given fixes goes to the listener. */
    protected fun handleLocations(locations: List<Location>) = listener.onLocationChanged(locations.lastOrNull())

    /**
     * The sender of the exception's resolution PendingIntent, which an activity starts so the user
     * can change the location settings.
     */
    fun getResolutionIntentSender(exception: ResolvableApiException): IntentSender = exception.resolution.intentSender
}
