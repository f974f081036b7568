/*
 * The ride id goes into a FieldsReq under ride_id with identity, city and client details, and
 * createCall sends it to getPostRideData.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.PostRideDataResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** The feedback and tipping options of a finished ride, which the rate dialog shows. */
class GetPostRideDataRequest(
    whoAmI: WhoAmI?,
    rideId: Long?,
    clientDetails: ClientDetails?,
    cityId: Long?,
    responseListener: ResponseListener<PostRideDataResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<PostRideDataResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("ride_id" to rideId)), responseListener, errorListener) {
    /**
     * The order is whoAmI, rideId, clientDetails, cityId. cityId comes last here, unlike most
     * requests in this package.
     */
    override fun createCall(): Call<PostRideDataResponse> = viaApi.getPostRideData(mRequest)
}
