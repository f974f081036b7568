package via.rider.infra.frontend.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** Where the web verification flow opens: the environment and the stage within it. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class InfraWebVerificationState(
    @JsonProperty("env") val env: String?,
    @JsonProperty("stage") val stage: String?,
) : Serializable
