/*
 * Checks the device location settings for a high-accuracy request and, if they pass and location
 * permissions are held, starts fused location updates on the main thread that feed every batch
 * into the base class's handleLocations. If the settings fail but can be resolved, it passes a
 * resolution intent sender to the GPS state listener rather than showing anything itself. One
 * callback field links start and stop: each start removes the previously registered callback
 * before registering a new one, and stop does nothing until a start has registered one.
 */
package com.zaltevex.fawrypay.ui.activities.choose_location_activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Looper
import app.location.GpsStateListener
import app.location.LocationListener
import app.payment.util.PaymentUtils
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task

class FusedLocationProvider(val context: Context,
                            private val onLocationDetected:LocationListener,
                            val gpsLocationState: GpsStateListener) : BaseLocationProvider(context,onLocationDetected,gpsLocationState){
    /**
     * One client per provider is used both to register and to remove updates.
     */
    private val fusedClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Holds the callback most recently registered; stopLocationUpdates checks isInitialized, so a
     * stop before any successful start is a no-op.
     */
    private lateinit var locationCallback: LocationCallback

    /**
     * Creates a fresh callback on each call and stores it before returning, so the field always
     * matches the callback last passed to requestLocationUpdates.
     */
    private fun createLocationCallback(): LocationCallback {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                handleLocations(locationResult.locations)
            }
        }
        return locationCallback
    }

    @SuppressLint("MissingPermission")
    override fun startLocationUpdates(activity: Activity) {
        // The same request object is used for the settings check and for the update request, so
        // the settings are verified for exactly what is requested.
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder()
            .setAlwaysShow(true)
            .addLocationRequest(locationRequest)

        val client : SettingsClient = LocationServices.getSettingsClient(context)
        // The check is asynchronous, so startLocationUpdates returns before either listener below
        // runs.
        val task : Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            // Permissions are rechecked when the check succeeds; without them no updates are
            // requested and nothing is reported.
            if (PaymentUtils.hasPermissions(this.context,PaymentUtils.locationPermissions)) {
                // a second start replaces the updates of the first
                stopLocationUpdates()
                fusedClient.requestLocationUpdates(
                    locationRequest,
                    createLocationCallback(),
                    Looper.getMainLooper()
                )
            }
        }

        task.addOnFailureListener { e ->
            if (e is ApiException) {
                // Only RESOLUTION_REQUIRED is handled; any other failure leaves updates off
                // without notifying a listener.
                when (e.statusCode) {
                    CommonStatusCodes.RESOLUTION_REQUIRED -> {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            val resolvable = e as ResolvableApiException
                            // The sender comes from the base class and is handed to the listener,
                            // which decides when to show the system dialog.
                            gpsLocationState.onResolutionRequired(getResolutionIntentSender(resolvable))

                        } catch (sendEx: Exception) {
                            // Ignore the error.
                        }
                    }
                }
            }
        }
    }

    override fun stopLocationUpdates() {
        // The field is never cleared, so repeated stops remove the same callback again.
        if (::locationCallback.isInitialized) fusedClient.removeLocationUpdates(locationCallback)
    }
}
