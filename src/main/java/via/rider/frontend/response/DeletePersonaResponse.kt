/*
 * Carries a nullable Personas and a uuid, which is also handed to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.Personas
import via.rider.infra.frontend.response.BaseResponse

data class DeletePersonaResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("personas") val personas: Personas? = null,
) : BaseResponse(uuid)
