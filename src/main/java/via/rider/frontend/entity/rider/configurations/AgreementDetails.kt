/*
 * Describes one agreement read from JSON: its id, title, link and a list of description parts.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementDetails(
    @JsonProperty("id") val id: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("required") val required: Boolean? = true,
    @JsonProperty("url") val url: String?,
    @JsonProperty("description") val agreementDescriptionList: List<AgreementDescription>?,
)
