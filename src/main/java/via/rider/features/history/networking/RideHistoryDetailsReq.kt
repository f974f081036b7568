/*
 * Carries the ride_id request for one past ride's details and reads the ride_details reply,
 * ignoring unknown response fields.
 */
package via.rider.features.history.networking

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.history.RideHistoryDetails

data class RideHistoryDetailsReq(@get:JsonProperty("ride_id") val rideId: Long?)

@JsonIgnoreProperties(ignoreUnknown = true)
data class RideHistoryDetailsResponse(@JsonProperty("ride_details") val rideHistoryDetails: RideHistoryDetails)
