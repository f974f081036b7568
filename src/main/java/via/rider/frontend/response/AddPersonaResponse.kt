/*
 * Carries the id of a newly added persona, the updated Personas and an optional announcement.
 * Every field defaults to null, and uuid also goes to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.Personas
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

data class AddPersonaResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("announcement") val announcement: Announcement? = null,
    @JsonProperty("new_persona_id") val newPersonaId: Long? = null,
    @JsonProperty("personas") val personas: Personas? = null,
) : BaseResponse(uuid)
