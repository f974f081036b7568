package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.verification.VerificationType

data class PhoneVerificationConfigurations(
    @JsonProperty("is_enabled") val isEnabled: Boolean? = null,
    @JsonProperty("verification_types") val verificationTypes: List<VerificationType>? = null,
    /** Address the verification screen offers for contacting support. */
    @JsonProperty("support_mail") val supportMail: String? = null,
    /** Number of characters in the one-time code. */
    @JsonProperty("code_length") val codeLength: Int? = null,
    /** Whether the one-time code holds digits only. */
    @JsonProperty("is_numeric_code") val isNumericCode: Boolean? = null,
) : Serializable
