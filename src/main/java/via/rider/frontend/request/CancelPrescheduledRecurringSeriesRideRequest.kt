/*
 * Cancels a prescheduled recurring ride, sending the ride id, whether to cancel the whole series,
 * and a reason, alongside identity, city and client details. cancelSeries is non-null, so
 * "cancel_series" is always true or false, while the ride id and reason may be null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class CancelPrescheduledRecurringSeriesRideRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    rideId: Long?,
    cancelSeries: Boolean,
    clientDetails: ClientDetails?,
    reason: String?,
    responseListener: ResponseListener<CancelPrescheduledRecurringSeriesRideResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<CancelPrescheduledRecurringSeriesRideResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("ride_id" to rideId, "cancel_series" to cancelSeries, "reason" to reason)), responseListener, errorListener) {
    /**
     * Builds the Retrofit call from the FieldsReq held by the base request.
     */
    override fun createCall(): Call<CancelPrescheduledRecurringSeriesRideResponse> = viaApi.cancelPrescheduledRecurringSeriesRide(mRequest)
}
