/*
 * Carries the periodic status the app polls for. It includes the current ride's details, a pending
 * proposal id and its status, the active persona, intermodal and trip support data, the ride
 * supplier, the boarding pass, and texts and announcements to show. Each field is nullable and
 * defaults to null, so a heartbeat with no active ride still builds.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.ride.PassengerCountChangeInfo
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.RiderBoardingPass
import via.rider.frontend.entity.support.TripSupport
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/**
 * The ids are Long? and prescheduled_rides_count is Int?, so zero and absent are different values.
 * feedback_ride holds a ride id as a Long rather than a ride object, and long_eta_diss_msg and
 * no_available_driver_message are ready-made texts.
 */
data class HeartBeatResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("current_ride_details") val currentRideDetails: RideDetails? = null,
    @JsonProperty("passenger_count_change_info") val passengerCountChangeInfo: PassengerCountChangeInfo? = null,
    @JsonProperty("proposal_id") val proposalId: Long? = null,
    @JsonProperty("pending_ride_status") val pendingRideStatus: RideStatus? = null,
    @JsonProperty("active_persona_id") val activePersonaId: Long? = null,
    @JsonProperty("route_identifier") val routeIdentifier: String? = null,
    @JsonProperty("inter_modal_data") val interModalData: InterModalData? = null,
    @JsonProperty("trip_support") val tripSupport: TripSupport? = null,
    @JsonProperty("feedback_ride") val feedbackRide: Long? = null,
    @JsonProperty("ride_supplier") val rideSupplier: RideSupplier? = null,
    @JsonProperty("boarding_pass") val boardingPass: RiderBoardingPass? = null,
    @JsonProperty("prescheduled_rides_count") val prescheduledRidesCount: Int? = null,
    @JsonProperty("long_eta_diss_msg") val longEtaDissMsg: String? = null,
    @JsonProperty("no_available_driver_message") val noAvailableDriverMessage: String? = null,
    @JsonProperty("announcement") val announcement: Announcement? = null,
) : BaseResponse(uuid)
