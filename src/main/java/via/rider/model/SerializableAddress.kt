package via.rider.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

/** An address the rider searched for or picked, as kept in the history list. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SerializableAddress @JvmOverloads constructor(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val fullAddress: String? = null,
    val formattedAddress: String? = null,
    val description: String? = null,
    val city: String? = null,
) : Serializable {

    constructor(address: AddressEntity, latLng: ViaLatLng) :
        this(latLng.lat, latLng.lng, address.fullAddress, address.shortName, address.defaultAddress, address.shortAddress)

    var suggestionType: SuggestionType = SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT

    /** The line history entries are told apart by. */
    @get:JsonIgnore
    val desc: String?
        get() = fullAddress
}
