package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.rider.DisabledAccountFields

data class Integration(
    @JsonProperty("disabled_account_fields") val disabledAccountFields: List<DisabledAccountFields>? = null,
    @JsonProperty("hidden_account_fields") val hiddenAccountFields: List<HiddenAccountFields>? = null
) : Serializable
