/*
 * Gets the device location once and hands it to a LocationResultCallback as a LatLng. start checks
 * the fine-location permission and then either asks for it, sometimes after a rationale dialog, or
 * reads the fused provider's last location. The host activity must forward its permission result
 * to onPermissionResult, which resumes the fetch if the permission is now granted. The request
 * uses ApiConfig.permissionRequestCode.
 */
package app.payment.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.payment.StringIds
import app.payment.callbacks.LocationResultCallback
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

class LocationFetcher(private val activity: Activity, val callback: LocationResultCallback) {
    fun start() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // This branch first shows an explanation; closing the dialog asks for the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Explain why the location permission is needed
                DialogHelper.showAlertDialog(activity, activity.getString(StringIds.locationPermissionTitle), activity.getString(StringIds.locationPermissionMessage), activity.getString(
                    StringIds.close), Runnable { requestPermission() })
            } else {
                requestPermission()
            }
        } else {
            fetchLastLocation()
        }
    }

    /**
     * The grant or denial arrives in the activity's permission-result callback, not here. It
     * reaches this class only if that callback calls onPermissionResult.
     */
    private fun requestPermission() =
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), ApiConfig.permissionRequestCode)

    private fun fetchLastLocation() {
        // Checked again because this also runs after the permission result.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        // lastLocation is null when no fix is cached. The next fix the device gets is then
        // reported instead.
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                // A cached fix is reported at once, and no updates are requested in that case.
                callback.onLocationResult(LatLng(location.latitude, location.longitude))
            } else {
                // No last known location yet, wait for the next one
                fusedLocationClient.requestLocationUpdates(LocationRequest.create(), object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        // Removing the callback on its first result makes this a one-shot update,
                        // so the caller gets at most one location from this path.
                        fusedLocationClient.removeLocationUpdates(this)
                        // lastOrNull takes the newest location in the batch and skips an empty
                        // batch without calling back.
                        locationResult.locations.lastOrNull()?.let { callback.onLocationResult(LatLng(it.latitude, it.longitude)) }
                    }
                }, Looper.getMainLooper())
            }
        }
    }
    /**
     * The request code and arrays are ignored, and only the current permission state decides.
     * After a denial nothing happens and the callback is never called.
     */
    fun onPermissionResult(requestCode: Int?, permissions: Array<String>?, grantResults: IntArray?) {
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
