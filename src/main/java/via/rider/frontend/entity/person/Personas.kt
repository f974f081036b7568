/*
 * The list of personas, the active one's id and whether a new one may be added.
 */
package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class Personas(
    @JsonProperty("personas") val personas: List<PersonaInfo>? = null,
    @JsonProperty("active_persona_id") val activePersonaId: Long? = null,
    @JsonProperty("can_add_new_persona") val canAddPersona: Boolean? = null
) : Serializable {
    /**
     * Null counts as false.
     */
    fun canAddNewPersona(): Boolean = canAddPersona == true
}
