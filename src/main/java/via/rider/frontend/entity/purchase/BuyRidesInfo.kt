/*
 * Header, sub-header and confirmation texts for auto-refill when buying rides, each optional.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class BuyRidesInfo(
    @JsonProperty("autorefill_header") val autorefillHeader: String? = null,
    @JsonProperty("autorefill_sub_header") val autorefillSubHeader: String? = null,
    @JsonProperty("autorefill_confirmation_text") val autorefillConfirmationText: String? = null
) : Serializable
