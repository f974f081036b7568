/*
 * Groups the agreements list with an error message text read from JSON. Either one is null when
 * absent.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class AgreementsConfigurations(
    @JsonProperty("error_message") val error: String?,
    @JsonProperty("agreements") val agreementsList: List<AgreementDetails>?,
)
