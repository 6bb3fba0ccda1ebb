/*
 * Serializable location record with coordinates plus govName, cityName, areaName and streetName,
 * all nullable; only id and streetName can change after construction.
 */
package app.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName as c_2

data class Geolocation(
    @c_2("id") var id: Long? = null,
    @c_2("longitude") val longitude: Double? = null,
    @c_2("latitude") val latitude: Double? = null,
    @c_2("govName") val govName: String? = null,
    @c_2("cityName") val cityName: String? = null,
    @c_2("areaName") val areaName: String? = null,
    @c_2("streetName") var streetName: String? = null
) : Serializable {}
