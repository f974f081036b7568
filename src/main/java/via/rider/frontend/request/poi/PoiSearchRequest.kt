/*
 * Searches points of interest through viaAlgoApi without a request body, either for the map's
 * visible area or for typed text. The private constructor leaves the two factory functions as the
 * only way to build one. Each function fixes which list arguments are empty and which keys go into
 * the query map. createCall then passes the lists and the map unchanged to getPois.
 */
package via.rider.frontend.request.poi

import retrofit2.Call
import via.rider.frontend.entity.pois.enums.DisplayOnMapType
import via.rider.frontend.entity.pois.enums.POIProjectionType
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.infra.frontend.IBaseReq
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Points of interest of the given types, found by map bounds or by a search query. */
class PoiSearchRequest private constructor(
    private val types: List<String>,
    private val searchQuery: List<String>,
    private val subServices: List<String>,
    private val displayOnMap: Array<DisplayOnMapType?>,
    private val query: Map<String, Any>,
    responseListener: ResponseListener<GetPoiResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetPoiResponse, IBaseReq>(null, responseListener, errorListener) {
    /**
     * Types, search words, sub-services and display modes go as their own arguments, and every
     * other parameter goes in query.
     */
    override fun createCall(): Call<GetPoiResponse> = viaAlgoApi.getPois(types, searchQuery, subServices, displayOnMap, query)

    /**
     * listOfNotNull drops the optional pairs before toMap, so a null clustering minimum, hub type
     * or user location leaves its key out instead of sending null. For example, hubType null with
     * minItemsForGeoClustering 20 adds only min_items_for_geo_clustering=20. The map request sends
     * no search words and asks for icon-only and icon-with-title items. The search request sends
     * an empty display array and adds page_number.
     */
    object PoiSearchRequestFactory {
        /** The points shown on the map inside [boundingBox], clustered when there are at least [minItemsForGeoClustering]. */
        @JvmStatic
        fun createPoiRequestForMap(
            projection: POIProjectionType, locale: String, minItemsForGeoClustering: Int?, boundingBox: String, hubType: String?,
            pageSize: Int, objectTypeNames: List<String>, subServices: List<String>, matchMethod: String,
            responseListener: ResponseListener<GetPoiResponse>, errorListener: ErrorListener,
        ) = PoiSearchRequest(
            objectTypeNames, emptyList(), subServices, arrayOf(DisplayOnMapType.DISPLAY_ICON_ONLY, DisplayOnMapType.DISPLAY_ICON_AND_TITLE),
            listOfNotNull(
                "projection" to projection, "locale" to locale, "bounding_box" to boundingBox, "page_size" to pageSize, "match_method" to matchMethod,
                minItemsForGeoClustering?.let { "min_items_for_geo_clustering" to it }, hubType?.let { "hub_type" to it },
            ).toMap(),
            responseListener, errorListener,
        )

        /** The points whose names match [query], nearest to [userLocation] ("lat,lng") first when it is given. */
        @JvmStatic
        fun createPoiRequestForSearch(
            projection: POIProjectionType, locale: String, pageSize: Int, pageNumber: Int, query: List<String>, objectTypeNames: List<String>,
            subServices: List<String>, matchMethod: String, userLocation: String?,
            responseListener: ResponseListener<GetPoiResponse>, errorListener: ErrorListener,
        ) = PoiSearchRequest(
            objectTypeNames, query, subServices, emptyArray(),
            listOfNotNull(
                "projection" to projection, "locale" to locale, "page_size" to pageSize, "page_number" to pageNumber, "match_method" to matchMethod,
                userLocation?.let { "user_location" to it },
            ).toMap(),
            responseListener, errorListener,
        )
    }
}
