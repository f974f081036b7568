package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class RideDetails(
    @JsonProperty("ride_id") val rideId: Long? = null,
    @JsonProperty("ride_status") val rideStatus: RideStatus? = null,
    @JsonProperty("status") val status: HeartBeatStatus? = null,
    @JsonProperty("ride_info") val rideInfo: RideInfo? = null,
    @JsonProperty("show_masked_phone") val isShowMaskedPhone: Boolean? = null,
    @JsonProperty("end_ride_feedback_message") val endRideFeedbackMessage: String? = null,
    @JsonProperty("prescheduled_ride_id") val prescheduledRideId: Long? = null,
    /** Shown to the rider when the ride ended as a no-show; null or blank when there is none. */
    @JsonProperty("no_show_message") val noShowMessage: String? = null
) : Serializable
