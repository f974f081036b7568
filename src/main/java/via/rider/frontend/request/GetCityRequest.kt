/*
 * The body carries the chosen location and the device's current location. Its city id is null,
 * since the city is what is being asked for.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetCityResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Finds the city that serves a location; the timeout applies to this call only. */
class GetCityRequest(
    location: ViaLatLng?,
    currentLocation: ViaLatLng?,
    clientDetails: ClientDetails?,
    whoAmI: WhoAmI?,
    private val timeoutMillis: Long,
    responseListener: ResponseListener<GetCityResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetCityResponse, FieldsReq>(FieldsReq(whoAmI, null, clientDetails, mapOf("location" to location, "current_location" to currentLocation)), responseListener, errorListener) {
    /**
     * timeoutMillis is stored as a property only so that createCall can pass it to getCity beside
     * the body.
     */
    override fun createCall(): Call<GetCityResponse> = viaApi.getCity(mRequest, timeoutMillis)
}
