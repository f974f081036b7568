/*
 * Validates a prescheduled recurring ride using a ValidatePrescheduledRecurringSeriesRideReq body
 * built from a field map, in the same way as FieldsReq. Its keys match
 * PrescheduledRecurringRideRequest's ride keys, minus the booking toggles, proposal uuid and
 * account context, plus "passenger_names". supportedFeatures is not a constructor argument of the
 * body. It is assigned in an apply block before the body reaches the base.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails
import via.rider.frontend.request.body.ValidatePrescheduledRecurringSeriesRideReq
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The last three parameters default to null, so callers that stop after errorListener send no
 * passenger names, no supported features and a null cityId. endDate and recurringEndDate are both
 * Long? and swap silently if passed in the wrong order.
 */
class ValidatePrescheduledRideRequest(
    whoAmI: WhoAmI?,
    prescheduledRideId: Long?,
    prescheduledRideDetails: PrescheduledRecurringSeriesRideDetails?,
    rideDetails: PrescheduledRecurringSeriesDetails?,
    endDate: Long?,
    recurringEndDate: Long?,
    clientDetails: ClientDetails?,
    pickupNotes: String?,
    dropoffNotes: String?,
    responseListener: ResponseListener<ValidatePrescheduledRideResponse>,
    errorListener: ErrorListener,
    passengerNames: List<String>? = null,
    cityId: Long? = null,
    supportedFeatures: List<String>? = null,
) : RiderBaseRequest<ValidatePrescheduledRideResponse, ValidatePrescheduledRecurringSeriesRideReq>(ValidatePrescheduledRecurringSeriesRideReq(whoAmI, cityId, clientDetails, mapOf("prescheduled_ride_id" to prescheduledRideId, "prescheduled_recurring_series_ride_details" to prescheduledRideDetails, "prescheduled_recurring_series_details" to rideDetails, "end_date" to endDate, "recurring_end_date" to recurringEndDate, "pickup_notes" to pickupNotes, "dropoff_notes" to dropoffNotes, "passenger_names" to passengerNames)).apply { this.supportedFeatures = supportedFeatures }, responseListener, errorListener) {
    // Builds the Retrofit Call to viaApi.validatePrescheduledRide.
    override fun createCall(): Call<ValidatePrescheduledRideResponse> = viaApi.validatePrescheduledRide(mRequest)
}
