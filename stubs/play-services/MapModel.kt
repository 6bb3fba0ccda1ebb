/* Stand-in for play-services-maps' model classes (see Maps.kt): plain values. */
package com.google.android.gms.maps.model

import java.io.Serializable

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) : Serializable

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    /**
     * The icon is dropped, while the real options keep it for drawing.
     */
    fun icon(icon: BitmapDescriptor?) = this
}

class Marker internal constructor(val position: LatLng, private val markers: MutableList<Marker>) {
    fun remove() { markers.remove(this) }
}
