package via.rider.util.address.finder

import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressType

/** An address lookup for [location], for the field of [type], stamped with when it was asked and in which language. */
data class AddressRequest @JvmOverloads constructor(
    val location: ViaLatLng?,
    val type: AddressType?,
    val language: String = Locale.getDefault().language,
    val timestamp: Long = System.currentTimeMillis()
) {
    constructor(location: LatLng, type: AddressType?) : this(ViaLatLng(location), type)
}
