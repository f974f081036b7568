/*
 * The ride id is placed in a FieldsReq with the rider's credentials, city and client details, and
 * createCall sends it to getRideDetails.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.im_late.GetRideDetailsResponse
import via.rider.frontend.request.body.FieldsReq
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** A booked ride's details with its bookings (passengers, notes, travel reasons). */
class GetRideDetailsRequest(
    credentials: WhoAmI?,
    cityId: Long?,
    rideId: Long?,
    clientDetails: ClientDetails?,
    completionHandler: ResponseListener<GetRideDetailsResponse>,
    errorHandler: ErrorListener,
) : RiderBaseRequest<GetRideDetailsResponse, FieldsReq>(FieldsReq(credentials, cityId, clientDetails, mapOf("ride_id" to rideId)), completionHandler, errorHandler) {
    /**
     * The response type comes from the entity.im_late package, not from frontend.response like the
     * others. completionHandler receives it.
     */
    override fun createCall(): Call<GetRideDetailsResponse> = viaApi.getRideDetails(mRequest)
}
