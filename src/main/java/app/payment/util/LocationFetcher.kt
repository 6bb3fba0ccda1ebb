package app.payment.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.payment.StringIds
import app.payment.callbacks.LocationResultCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

/**
 * Asks for fine location permission if needed, then reports the last known location.
 */
class LocationFetcher(private val activity: Activity, val callback: LocationResultCallback) {
    fun start() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // This branch only shows an explanation. It does not request the permission, and
            // closing the dialog does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Explain why the location permission is needed
                DialogHelper.showAlertDialog(activity, activity.getString(StringIds.locationPermissionTitle), activity.getString(StringIds.locationPermissionMessage), activity.getString(
                    StringIds.close),NoOpRunnable)
            } else {
                // The result goes to the activity and reaches onPermissionResult only if the
                // activity forwards it.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), ApiConfig.permissionRequestCode)
            }
        } else {
            fetchLastLocation()
        }
    }

    private fun fetchLastLocation() {
        // Checked again because this also runs after the permission result and on each retry.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        // lastLocation is null when no fix is cached. The retry below then asks again with no
        // delay or limit.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                callback.onLocationResult(LatLng(location.latitude, location.longitude))
            } else {
                // No last known location yet, ask again
                fetchLastLocation()
            }
        }
    }
    fun onPermissionResult(requestCode: Int?, permissions: Array<String>?, grantResults: IntArray?) {
        // The arguments are ignored. Any call fetches whenever the permission is currently
        // granted.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fetchLastLocation()
        }
    }
    object NoOpRunnable : Runnable {
        override fun run() {
            // No operation
        }
    }
}
