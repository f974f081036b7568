/*
 * Searches places for typed text, either directly with Google's autocomplete or through the
 * backend's search, and delivers a GoogleGeocodeWebResponse either way. Query, radius and location
 * are passed on as the caller's strings, without parsing. The proxied results are reduced to place
 * id, data source and display text, and their status is matched to a Status constant by name.
 */
package via.rider.frontend.request.google

import android.content.Context
import hinwech.neumunster.R
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.google.GeocodedAddressWeb
import via.rider.frontend.entity.google.Status
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GoogleGeocodeWebResponse
import via.rider.frontend.response.geocode.search.SearchResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.util.GooglePlacesManager

/** Places matching a typed [query], near [location] ("lat,lng") within [radius] metres when given. */
class GoogleGeocodeWebRequest(
    context: Context,
    private val query: String?,
    private val components: String?,
    private val radius: String?,
    private val location: String?,
) : GoogleRequestFactory<GoogleDirectRequest<GoogleGeocodeWebResponse>, ProxyRequestBase<SearchResponse>, GoogleGeocodeWebResponse>() {
    /**
     * Taken from resources at construction; only the direct request sends it.
     */
    private val key: String = context.getString(R.string.string_google_maps_api_key)
    /**
     * Captured once here and sent only in the proxied body.
     */
    private val sessionToken: String? = GooglePlacesManager.getInstance(context).sessionToken

    override fun getDirectRequest(responseListener: ResponseListener<GoogleGeocodeWebResponse>, errorListener: ErrorListener) =
        GoogleDirectRequest(responseListener, errorListener) { autocomplete(query, components, radius, location, key) }

    /**
     * The proxied body leaves out components, so a component filter applies only on the direct
     * path. A null or unknown status becomes null.
     */
    override fun getProxyRequest(
        credentials: WhoAmI?, cityId: Long?, client: ClientDetails?,
        responseListener: ResponseListener<GoogleGeocodeWebResponse>, errorListener: ErrorListener,
    ) = ProxyRequestBase<SearchResponse>(
        FieldsReq(credentials, cityId, client, mapOf("session_token" to sessionToken, "query" to query, "radius" to radius, "latlng" to location)),
        { response ->
            responseListener.onResponse(
                GoogleGeocodeWebResponse(
                    response.getUUID(),
                    response.results.map { GeocodedAddressWeb(it.placeId, it.dataSource, it.displayText) },
                    Status.values().firstOrNull { it.name == response.status },
                ),
            )
        },
        errorListener, { search(it) },
    )
}
