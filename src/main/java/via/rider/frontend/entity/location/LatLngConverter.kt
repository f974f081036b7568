package via.rider.frontend.entity.location

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.google.Location

object LatLngConverter {
    @JvmStatic
    fun toViaLatLng(location: android.location.Location): ViaLatLng = ViaLatLng(location.latitude, location.longitude)

    @JvmStatic
    fun toViaLatLng(latLng: LatLng): ViaLatLng = ViaLatLng(latLng)
}
