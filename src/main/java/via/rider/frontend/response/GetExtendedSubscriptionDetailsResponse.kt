/*
 * Describes one subscription offer for display: header texts, a formatted price, colour, image,
 * detail texts and terms with their link.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/**
 * Every field defaults to null except the include_tax flag, which defaults to false, so callers
 * can read it without a null check.
 */
data class GetExtendedSubscriptionDetailsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("header") val header: String? = null,
    @JsonProperty("sub_header") val subHeader: String? = null,
    @JsonProperty("price") val price: String? = null,
    @JsonProperty("color") val color: String? = null,
    @JsonProperty("image_url") val imageUrl: String? = null,
    @JsonProperty("main_details") val mainDetails: String? = null,
    @JsonProperty("secondary_details") val secondaryDetails: String? = null,
    @JsonProperty("terms_str") val termsStr: String? = null,
    @JsonProperty("terms_link") val termsLink: String? = null,
    @JsonProperty("include_tax") val isIncludeTax: Boolean = false,
) : BaseResponse(uuid)
