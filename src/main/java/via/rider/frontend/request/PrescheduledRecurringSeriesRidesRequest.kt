/*
 * Requests the rider's prescheduled recurring series rides with an empty field map, so the body
 * holds only the common WhoAmI, city and client fields. The result is the same as FieldsReq's
 * default.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Loads the rider's upcoming prescheduled rides and the series they belong to. */
class PrescheduledRecurringSeriesRidesRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<PrescheduledRecurringSeriesRidesResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PrescheduledRecurringSeriesRidesResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, emptyMap()), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.getPrescheduledRecurringSeriesRides.
     */
    override fun createCall(): Call<PrescheduledRecurringSeriesRidesResponse> = viaApi.getPrescheduledRecurringSeriesRides(mRequest)
}
