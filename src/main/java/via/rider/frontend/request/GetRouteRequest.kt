/*
 * Fetches one route by its string id. The id goes into a FieldsReq under route_id beside identity,
 * city and client details, and createCall sends it to getRoute.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetRouteResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The order is whoAmI, cityId, routeId, clientDetails. routeId is a String?, not a Long.
 */
class GetRouteRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    routeId: String?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<GetRouteResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetRouteResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("route_id" to routeId)), responseListener, errorListener) {
    override fun createCall(): Call<GetRouteResponse> = viaApi.getRoute(mRequest)
}
