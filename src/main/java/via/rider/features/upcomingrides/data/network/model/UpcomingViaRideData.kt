/*
 * Maps the JSON for one upcoming ride, with its pickup and dropoff read as RideStop values,
 * through the annotated constructor that Jackson calls.
 */
package via.rider.features.upcomingrides.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class UpcomingViaRideData
/**
 * Every parameter is nullable, including canCancel and isIntermodal, so callers must handle null
 * as a separate case from false. journey_start_time and journey_end_time stay as raw strings,
 * unlike the Date times in RideStop.
 */
@JsonCreator
constructor(
    @JsonProperty("request_id") val requestId: String?,
    @JsonProperty("ride_status") val rideStatus: String?,
    @JsonProperty("can_cancel") val canCancel: Boolean?,
    @JsonProperty("n_passengers") val numOfPassengers: Int?,
    @JsonProperty("pickup") val pickup: RideStop?,
    @JsonProperty("dropoff") val dropoff: RideStop?,
    @JsonProperty("duration") val duration: Long?,
    @JsonProperty("proposal_id") val proposalId: String?,
    @JsonProperty("is_intermodal") val isIntermodal: Boolean?,
    @JsonProperty("journey_start_time") val journeyStartTime: String?,
    @JsonProperty("journey_end_time") val journeyEndTime: String?,
    @JsonProperty("proposal_options_id") val proposalOptionsId: String?,
    @JsonProperty("sub_services") val subServices: List<String>?,
)
