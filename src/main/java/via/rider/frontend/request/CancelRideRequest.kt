/*
 * Asks the backend to cancel a booked ride. The constructor builds a FieldsReq from identity, city
 * and client details plus the ride id, its supplier and an optional reason, and createCall passes
 * that body to the cancelRide endpoint.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.CancelRideResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The reason defaults to null. The map always holds the reason key, with a null value when no
 * reason is given.
 */
class CancelRideRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    rideId: Long?,
    clientDetails: ClientDetails?,
    rideSupplier: RideSupplier?,
    responseListener: ResponseListener<CancelRideResponse>,
    errorListener: ErrorListener,
    reason: String? = null,
) : RiderBaseRequest<CancelRideResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("ride_id" to rideId, "ride_supplier" to rideSupplier, "reason" to reason)), responseListener, errorListener) {
    /**
     * All three extra values reach the endpoint inside mRequest.
     */
    override fun createCall(): Call<CancelRideResponse> = viaApi.cancelRide(mRequest)
}
