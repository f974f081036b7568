/*
 * Environment and stage strings for web payment verification, both optional.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class WebVerificationState(
    @JsonProperty("env") val env: String? = null,
    @JsonProperty("stage") val stage: String? = null
) : Serializable
