package via.rider.frontend.request.poi

import retrofit2.Call
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.response.poi.GetPoiTypesResponse
import via.rider.infra.frontend.IBaseReq
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** The POI place types the map may show, with their names in [locale], for one sub-service when it is given. */
class PoiTypesRequest(
    locale: String,
    subServiceId: String?,
    responseListener: ResponseListener<GetPoiTypesResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetPoiTypesResponse, IBaseReq>(null, responseListener, errorListener) {
    private val query = listOfNotNull("locale" to locale, subServiceId?.let { "sub_service" to it }).toMap<String, Any>().toMutableMap()

    override fun createCall(): Call<GetPoiTypesResponse> = viaAlgoApi.getPoiTypes(query)
}
