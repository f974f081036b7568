/*
 * Maps an error JSON object onto a throwable exception: the announcement comes through the
 * constructor, and description is set afterwards and stays null when absent.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.infra.entity.announcement.Announcement

class Error(@JsonProperty("announcement") val announcement: Announcement?) : Exception(), Serializable {
    @JsonProperty("description")
    var description: String? = null
}
