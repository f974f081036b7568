package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.verification.VerificationType

data class PhoneVerificationConfigurations(
    @JsonProperty("is_enabled") val isEnabled: Boolean? = null,
    @JsonProperty("verification_types") val verificationTypes: List<VerificationType>? = null
) : Serializable
