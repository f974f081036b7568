/*
 * Fetches feedback details for a ride, sending "ride_id" and an optional "explanation".
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.RideFeedbackDetailsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * cityId comes after clientDetails in this constructor, while FieldsReq takes them the other way
 * round. A null rideId or explanation is omitted.
 */
class RideFeedbackDetailsRequest(
    whoAmI: WhoAmI?,
    rideId: Long?,
    explanation: String?,
    clientDetails: ClientDetails?,
    cityId: Long?,
    responseListener: ResponseListener<RideFeedbackDetailsResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<RideFeedbackDetailsResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("ride_id" to rideId, "explanation" to explanation)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.getRideFeedbackDetails.
     */
    override fun createCall(): Call<RideFeedbackDetailsResponse> = viaApi.getRideFeedbackDetails(mRequest)
}
