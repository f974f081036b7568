package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The ride a support action is about, as shown on the action's details screen. */
data class SupportRideSummary(
    @JsonProperty("ride_id") val rideId: Long? = null,
    @JsonProperty("amount_charged_str") val amountChargedStr: String? = null,
    @JsonProperty("ride_occurrence_description") val rideOccurrenceDescription: RideOccurrenceDescription = RideOccurrenceDescription(),
    @JsonProperty("origin") val origin: String? = null,
    @JsonProperty("destination") val destination: String? = null,
) : Serializable
