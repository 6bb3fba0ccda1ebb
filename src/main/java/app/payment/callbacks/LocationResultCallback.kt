/*
 * Receives the position as a Maps LatLng, latitude and longitude together.
 */
package app.payment.callbacks

import com.google.android.gms.maps.model.LatLng

/** Told by LocationFetcher where the device is. */
interface LocationResultCallback {
    fun onLocationResult(latLng: LatLng)
}
