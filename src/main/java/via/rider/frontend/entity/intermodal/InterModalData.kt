/*
 * Models an intermodal trip proposal decoded from JSON, holding a title, leg headers and legs, and
 * converts the deprecated raw ride status into a RideStatus when the object is constructed.
 */
package via.rider.frontend.entity.intermodal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.RideStatus

data class InterModalData @JsonCreator constructor(
    @JsonProperty("proposal_uuid") val proposalUUID: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("legs_headers") val legHeaders: InterModalLegHeaders?,
    @JsonProperty("legs") val legs: List<InterModalDataLeg>?,
    @property:Deprecated("")
    @JsonProperty("via_ride_status") val viaRideStatus: String?
) : Serializable {
    // Parsed from the raw status string; not part of equals/hashCode/toString
    @Deprecated("")
    val rideStatus: RideStatus? = viaRideStatus?.let {
        // Runs only when viaRideStatus is non-null; otherwise rideStatus stays null.
        RideStatus.valueOf(it)
    }
}
