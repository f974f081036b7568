/*
 * Holds a rider's name, contact and data tracking policy map.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName

data class RiderProfile(
    @JsonProperty("name") val name: PersonName? = null,
    @JsonProperty("contact") val contact: ContactDetails? = null,
    @JsonProperty("data_tracking_policy") val dataTrackingPolicy: HashMap<String, String>? = null
) : Serializable {
    /**
     * As a body property it is left out of equals, hashCode and copy, and it starts null until
     * assigned.
     */
    @JsonProperty("wav_required")
    var wavRequired: Boolean? = null
}
