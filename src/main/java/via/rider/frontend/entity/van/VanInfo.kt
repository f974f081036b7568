/*
 * Describes a vehicle as the server sends it: its id, model, plate in two forms, a second
 * description line, a photo URL, a QR code and its current location. Every field is nullable and
 * defaults to null.
 */
package via.rider.frontend.entity.van

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class VanInfo(
    @JsonProperty("van_id") val vanId: Long? = null,
    @JsonProperty("van_model") val vanModel: String? = null,
    @JsonProperty("plate_number") val plateNumber: String? = null,
    @JsonProperty("plate_number_str") val plateNumberStr: String? = null,
    @JsonProperty("van_description_second") val vanDescriptionSecond: String? = null,
    @JsonProperty("photo_url") val photoUrl: String? = null,
    @JsonProperty("qr_code") val qrCode: Int? = null,
    @JsonProperty("current_location") val currentLocation: VanLocation? = null
) : Serializable
