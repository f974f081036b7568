/*
 * Static helpers for Java, plus Kotlin extensions that delegate to them, all copying latitude and
 * longitude unchanged.
 */
package via.rider.features.service_area

import com.google.android.gms.maps.model.LatLng
import via.rider.features.polygons.GeoPoint
import via.rider.frontend.entity.location.ViaLatLng

/** Conversions between map points and polygon points. */
object ServiceAreaUtils {
    @JvmStatic
    fun toGeoPoint(latLng: LatLng): GeoPoint = GeoPoint(latLng.latitude, latLng.longitude)

    @JvmStatic
    fun toGeoPoint(latLng: ViaLatLng): GeoPoint = GeoPoint(latLng.lat, latLng.lng)

    /**
     * Null in, null out; otherwise the same as toGeoPoint for a ViaLatLng.
     */
    @JvmStatic
    fun fromLatLng(latLng: ViaLatLng?): GeoPoint? = latLng?.let(::toGeoPoint)
}

fun LatLng.toGeoPoint(): GeoPoint = ServiceAreaUtils.toGeoPoint(this)

fun GeoPoint.toLatLng(): LatLng = LatLng(latitude, longitude)

fun ViaLatLng.toLocation(): GeoPoint = ServiceAreaUtils.toGeoPoint(this)

/**
 * The same result as toGeoPoint, under a service-area name.
 */
fun LatLng.toServiceAreaPoint(): GeoPoint = toGeoPoint()

fun toServiceAreaLocation(latLng: ViaLatLng): GeoPoint = ServiceAreaUtils.toGeoPoint(latLng)
