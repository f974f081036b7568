/*
 * The sub-service names are added to identity, city and client details in a FieldsReq under
 * sub_services, and createCall sends the body to getPolygons.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** The service area polygons of a city, for the given sub-services (all when none is given). */
class GetPolygonsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    subServices: List<String>?,
    responseListener: ResponseListener<ServiceAreaResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<ServiceAreaResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("sub_services" to subServices)), responseListener, errorListener) {
    /**
     * The response type is ServiceAreaResponse. A null or empty list is passed through exactly as
     * the caller gave it.
     */
    override fun createCall(): Call<ServiceAreaResponse> = viaApi.getPolygons(mRequest)
}
