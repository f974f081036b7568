/*
 * Books a prescheduled recurring series by packing ten optional values into a FieldsReq body. Any
 * value passed as null is omitted from the JSON rather than sent as null. bookingFeatureToggles
 * and accountContext go in as whatever objects the caller passes, so Jackson's mapping of those
 * types sets their JSON shape.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.AccountContext
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * clientDetails sits between recurringEndDate and pickupNotes. endDate and recurringEndDate are
 * both Long?, so positional callers can swap them without a compile error.
 */
class PrescheduledRecurringRideRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    bookingFeatureToggles: Any?,
    proposalUuid: String?,
    prescheduledRideId: Long?,
    prescheduledRideDetails: PrescheduledRecurringSeriesRideDetails?,
    rideDetails: PrescheduledRecurringSeriesDetails?,
    endDate: Long?,
    recurringEndDate: Long?,
    clientDetails: ClientDetails?,
    pickupNotes: String?,
    dropoffNotes: String?,
    accountContext: AccountContext?,
    responseListener: ResponseListener<PrescheduledRecurringRideResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PrescheduledRecurringRideResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("booking_feature_toggles" to bookingFeatureToggles, "proposal_uuid" to proposalUuid, "prescheduled_ride_id" to prescheduledRideId, "prescheduled_recurring_series_ride_details" to prescheduledRideDetails, "prescheduled_recurring_series_details" to rideDetails, "end_date" to endDate, "recurring_end_date" to recurringEndDate, "pickup_notes" to pickupNotes, "dropoff_notes" to dropoffNotes, "account_context" to accountContext)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.bookPrescheduledRecurringRide from mRequest.
     */
    override fun createCall(): Call<PrescheduledRecurringRideResponse> = viaApi.bookPrescheduledRecurringRide(mRequest)
}
