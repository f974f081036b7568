/*
 * Jackson maps JSON keys start_ts and end_ts to nullable doubles, which stay null when absent.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty

data class PickupWindow(
    @JsonProperty("start_ts")
    val startTs: Double? = null,
    @JsonProperty("end_ts")
    val endTs: Double? = null
)
