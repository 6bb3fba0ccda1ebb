/*
 * Stand-in for Google Play services' maps (play-services-maps), which Robolectric cannot run.
 * It draws nothing: a map keeps its camera and markers, hands itself over at once and reports
 * the camera idle after each move. Only the members the library calls are here.
 */
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.zoom) }
    @JvmStatic fun zoomTo(zoom: Float) = CameraUpdate { CameraPosition(it.target, zoom) }
    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }
}

fun interface OnMapReadyCallback { fun onMapReady(googleMap: GoogleMap) }

class GoogleMap internal constructor() {
    fun interface OnCameraIdleListener { fun onCameraIdle() }
    fun interface OnMapClickListener { fun onMapClick(latLng: LatLng) }
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set
    val uiSettings = UiSettings()
    val markers = mutableListOf<Marker>()
    private var bounds: LatLngBounds? = null
    private var idleListener: OnCameraIdleListener? = null

    /** Moves the camera, kept inside the bounds that were set, then reports it idle. */
    fun moveCamera(update: CameraUpdate) {
        val next = update.apply(cameraPosition)
        val target = bounds?.let {
            LatLng(next.target.latitude.coerceIn(it.southwest.latitude, it.northeast.latitude),
                next.target.longitude.coerceIn(it.southwest.longitude, it.northeast.longitude))
        } ?: next.target
        cameraPosition = CameraPosition(target, next.zoom)
        // This runs synchronously inside the move, while the real map reports idle later, once the
        // camera settles.
        idleListener?.onCameraIdle()
    }

    /**
     * This jumps at once with no animation, while the real map animates and reports idle at the
     * end.
     */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)
    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) { this.bounds = bounds }
    fun addMarker(options: MarkerOptions) = Marker(options.position, markers).also { markers.add(it) }
    fun clear() = markers.clear()
    fun setMyLocationEnabled(enabled: Boolean) = Unit
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { idleListener = listener }
    /**
     * This listener and the marker one are dropped, so no clicks are ever delivered, unlike a real
     * map.
     */
    fun setOnMapClickListener(listener: OnMapClickListener?) = Unit
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) = Unit
}

/** The map's controls; with nothing drawn, the switches change nothing. */
class UiSettings internal constructor() {
    fun setMyLocationButtonEnabled(enabled: Boolean) = Unit
    fun setMapToolbarEnabled(enabled: Boolean) = Unit
    fun setZoomGesturesEnabled(enabled: Boolean) = Unit
    fun setScrollGesturesEnabled(enabled: Boolean) = Unit
    fun setRotateGesturesEnabled(enabled: Boolean) = Unit
    fun setTiltGesturesEnabled(enabled: Boolean) = Unit
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(inflater.context)

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}
