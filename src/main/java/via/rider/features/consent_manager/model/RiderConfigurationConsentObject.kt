package via.rider.features.consent_manager.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/** One kind of tracking the rider configuration offers for consent, with the texts its switch shows. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RiderConfigurationConsentObject(
    @JsonProperty("key") val key: RiderConsentKey? = null,
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("editable") val editable: Boolean? = null,
)
