/*
 * One note of a booking, pairing its note_type with its contents.
 */
package via.rider.frontend.entity.im_late

import com.fasterxml.jackson.annotation.JsonProperty

data class RideNotes(@JsonProperty("note_type") val type: String?, @JsonProperty("contents") val content: String?)
