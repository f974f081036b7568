package via.rider.features.history.networking

import com.fasterxml.jackson.annotation.JsonProperty

/** One page of payment events older than [currentTs]; an empty sub-service list asks for all. */
data class RideHistoryPaymentRequest(
    @get:JsonProperty("current_ts") val currentTs: Double,
    @get:JsonProperty("num_of_elements") val numberOfElements: Int,
    @get:JsonProperty("sub_services") val subServices: List<String>,
)
