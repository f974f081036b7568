package via.rider.statemachine.payload

import android.location.Address
import via.rider.features.poi.model.POISearchModel
import via.rider.model.AddressType

/**
 * Address and POI suggestions found for the text typed in the origin or destination field.
 */
data class AddressSuggestionResponseEventPayload(
    val query: String,
    val addresses: List<Address>,
    val pois: List<POISearchModel>,
    val addressType: AddressType,
)
