/*
 * Describes the result of booking a recurring series. It holds the titles and button texts, the
 * pickup and dropoff windows as Long timestamps, approval and assignment flags, the series and its
 * rides, and the booking ETA and confirmation type. One method decides whether the intermodal
 * disclaimer applies by scanning each ride's leg previews for a public transport leg. It returns
 * true only if the series is set and at least one leg passes isPublicTransportLeg. A null ride
 * list, legsDetails, legsPreview or multiLegType counts as no match. For example, a series with
 * two rides, where one has a public transport leg, returns true.
 */
package via.rider.frontend.response

import via.rider.activities.multileg.isPublicTransportLeg
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.BookingEtaStatus
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.infra.frontend.response.BaseResponse

/**
 * The pending_approval getter is exposed on the JVM as hasPendingApproval. Both flags default to
 * false, and every timestamp defaults to null, so a missing window edge has no value.
 */
data class PrescheduledRecurringRideResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("book_return_button_text") val bookReturnButtonText: String? = null,
    @JsonProperty("pickup_start_timestamp") val pickupStartTimestamp: Long? = null,
    @JsonProperty("pickup_end_timestamp") val pickupEndTimestamp: Long? = null,
    @JsonProperty("dropoff_start_timestamp") val dropoffStartTimestamp: Long? = null,
    @JsonProperty("dropoff_end_timestamp") val dropoffEndTimestamp: Long? = null,
    @JsonProperty("pending_approval") @get:JvmName("hasPendingApproval") val hasPendingApproval: Boolean = false,
    @JsonProperty("prescheduled_recurring_series") val prescheduledRecurringSeries: PrescheduledRecurringSeries? = null,
    @JsonProperty("response_button_text") val responseButtonText: String? = null,
    @JsonProperty("booking_eta_status") val bookingEtaStatus: BookingEtaStatus? = null,
    @JsonProperty("prescheduled_recurring_series_rides") val prescheduledRecurringSeriesRides: List<PrescheduledRecurringSeriesRide>? = null,
    @JsonProperty("response_message") val responseMessage: String? = null,
    @JsonProperty("pending_for_assignment") val isPendingForAssignment: Boolean = false,
    @JsonProperty("proposal_options_id") val proposalOptionsId: String? = null,
    @JsonProperty("confirmation_type") val confirmationType: PrescheduledConfirmationType? = null,
) : BaseResponse(uuid) {
    /** A booked series whose rides include a public transport leg gets the intermodal disclaimer. */
    fun shouldDisplayRecurringIntermodalDisclaimer(): Boolean =
        prescheduledRecurringSeries != null &&
            prescheduledRecurringSeriesRides.orEmpty().any { ride -> ride.legsDetails?.legsPreview.orEmpty().any { it.multiLegType?.isPublicTransportLeg() == true } }
}
