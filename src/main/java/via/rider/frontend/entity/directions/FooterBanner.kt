/*
 * Jackson-mapped pair of a message (JSON key msg) and an icon, both nullable.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty

data class FooterBanner(
    @JsonProperty("msg") val message: String?,
    @JsonProperty("icon") val icon: String?
)
