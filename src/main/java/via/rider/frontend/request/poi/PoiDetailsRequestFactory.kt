/*
 * Builds a POI details lookup that sends no body; all of its parameters travel to viaAlgoApi as a
 * query map.
 */
package via.rider.frontend.request.poi

import retrofit2.Call
import via.rider.frontend.entity.pois.enums.POIProjectionType
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.infra.frontend.IBaseReq
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class PoiDetailsRequestFactory {
    /** The details of points of interest by their ids. */
    class PoiDetailsRequest(
        private val query: MutableMap<String, Any>,
        responseListener: ResponseListener<GetPoiResponse>,
        errorListener: ErrorListener,
    ) : RiderBaseRequest<GetPoiResponse, IBaseReq>(null, responseListener, errorListener) {
        /**
         * Hands the query map to getPoiDetails as it was built; nothing is added when the call is
         * created.
         */
        override fun createCall(): Call<GetPoiResponse> = viaAlgoApi.getPoiDetails(query)
    }

    /**
     * uuids is objectUuids joined with commas, so ["a","b"] gives "a,b". objectUuid counts only
     * when objectUuids is null, so an empty list wins over a single id, and two nulls give an
     * empty uuids value.
     */
    object ProviderFactory {
        /** The object with [objectUuid], or the objects of [objectUuids]. */
        @JvmStatic
        fun createPoiDetailsRequest(
            projection: POIProjectionType, locale: String, objectUuids: List<String>?, objectUuid: String?,
            responseListener: ResponseListener<GetPoiResponse>, errorListener: ErrorListener,
        ) = PoiDetailsRequest(
            mutableMapOf<String, Any>("projection" to projection, "locale" to locale, "uuids" to (objectUuids ?: listOfNotNull(objectUuid)).joinToString(",")),
            responseListener, errorListener,
        )
    }
}
