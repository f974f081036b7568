/*
 * Returns a message and the updated personas after a persona change.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.Personas
import via.rider.infra.frontend.response.BaseResponse

/**
 * Both fields default to null.
 */
data class UpdatePersonaResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("message") val message: String? = null,
    @JsonProperty("personas") val personas: Personas? = null,
) : BaseResponse(uuid)
