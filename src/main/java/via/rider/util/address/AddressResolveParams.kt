package via.rider.util.address

import com.google.android.gms.maps.model.LatLng
import via.rider.interfaces.AddressListener
import via.rider.model.AddressType

/**
 * What to resolve an address for: the location, the field it fills, whether it came from a polygon selection (then
 * the typed text is kept), and who receives it.
 */
class AddressResolveParams(
    val location: LatLng,
    val addressType: AddressType,
    val isPolygonSelection: Boolean,
    val onAddressFound: AddressListener
)
