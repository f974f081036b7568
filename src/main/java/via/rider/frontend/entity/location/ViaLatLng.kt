/*
 * Latitude and longitude pair, written to JSON as lat and lng, with unknown keys ignored. It
 * converts to a Maps LatLng, a GeoPoint or a query string. The derived views are JsonIgnore, so
 * they are never written.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import via.rider.features.polygons.GeoPoint

@JsonIgnoreProperties(ignoreUnknown = true)
data class ViaLatLng @JvmOverloads constructor(
    @JsonProperty("lat") val lat: Double = 0.0,
    @JsonProperty("lng") val lng: Double = 0.0
) : Serializable {
    constructor(latLng: LatLng) : this(latLng.latitude, latLng.longitude)

    @get:JsonIgnore
    val latitude: Double get() = lat

    @get:JsonIgnore
    val longitude: Double get() = lng

    @get:JsonIgnore
    val googleStyleLatLng: LatLng get() = LatLng(lat, lng)

    @get:JsonIgnore
    val polygonStyleLatLng: GeoPoint get() = GeoPoint(lat, lng)

    /**
     * Rejects the 0,0 default and anything beyond ±90 latitude or ±180 longitude. For example,
     * (0.0, 0.0) and (91.0, 5.0) fail, while (0.0, 5.0) passes.
     */
    @JsonIgnore
    fun isValid(): Boolean = !(lat == 0.0 && lng == 0.0) && lat in -90.0..90.0 && lng in -180.0..180.0

    fun toLatLng(): LatLng = googleStyleLatLng

    /**
     * Joins the values with a comma, with no space, using Kotlin's Double text; lat 1.5 and lng
     * 2.0 give "1.5,2.0".
     */
    fun toQuery(): String = "$lat,$lng"

    companion object {
        @JvmStatic
        fun fromGoogle(latLng: LatLng?): ViaLatLng? = latLng?.let { ViaLatLng(it) }
    }
}
