/*
 * Converts an Android Location or a Maps LatLng into a ViaLatLng by copying latitude and
 * longitude. The extension functions forward to the object's JvmStatic methods, which Java callers
 * use directly.
 */
package via.rider.frontend.entity.location

import com.google.android.gms.maps.model.LatLng

object LatLngConverter {
    @JvmStatic
    fun toViaLatLng(location: android.location.Location): ViaLatLng = ViaLatLng(location.latitude, location.longitude)

    @JvmStatic
    fun toViaLatLng(latLng: LatLng): ViaLatLng = ViaLatLng(latLng)
}

fun android.location.Location.toViaLatLng(): ViaLatLng = LatLngConverter.toViaLatLng(this)

fun LatLng.toViaLatLng(): ViaLatLng = LatLngConverter.toViaLatLng(this)
