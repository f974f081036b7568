package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class RiderConfigurationLinks(
    @JsonProperty("data_tracking_policy_link") val dataTrackingPolicyLink: String? = null
) : Serializable
