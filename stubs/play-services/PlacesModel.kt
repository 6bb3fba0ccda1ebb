/* Stand-in for the Places SDK's place (see Places.kt). */
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/**
 * This place is Serializable, while the real Place is Parcelable.
 */
class Place(private val name: String?, private val latLng: LatLng?) : Serializable {
    enum class Field { ID, NAME, LAT_LNG }

    fun getName() = name
    fun getLatLng() = latLng
}

enum class TypeFilter { ADDRESS }
