/*
 * Pairs an email's verification state with its warning and resend titles; all three are null when
 * omitted.
 */
package via.rider.frontend.entity.verification

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class EmailVerificationState(
    @JsonProperty("state") val state: VerificationState? = null,
    @JsonProperty("warning_title") val warningTitle: String? = null,
    @JsonProperty("resend_title") val resendTitle: String? = null
) : Serializable
