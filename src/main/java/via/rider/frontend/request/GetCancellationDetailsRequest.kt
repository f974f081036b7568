/*
 * Fetches what cancelling a ride would involve. The ride id and its supplier are put in a
 * FieldsReq with the rider's credentials, city and client details, and createCall sends it to
 * getCancellationDetails.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The parameters credentials, completionHandler and errorHandler play the same roles as whoAmI,
 * responseListener and errorListener elsewhere. The ride_id and ride_supplier keys match
 * CancelRideRequest.
 */
class GetCancellationDetailsRequest(
    credentials: WhoAmI?,
    cityId: Long?,
    rideId: Long?,
    clientDetails: ClientDetails?,
    rideSupplier: RideSupplier?,
    completionHandler: ResponseListener<GetCancellationDetailsResponse>,
    errorHandler: ErrorListener,
) : RiderBaseRequest<GetCancellationDetailsResponse, FieldsReq>(FieldsReq(credentials, cityId, clientDetails, mapOf("ride_id" to rideId, "ride_supplier" to rideSupplier)), completionHandler, errorHandler) {
    /**
     * The body has the same ride and supplier fields as a cancel, but no reason.
     */
    override fun createCall(): Call<GetCancellationDetailsResponse> = viaApi.getCancellationDetails(mRequest)
}
