/*
 * Builds a walking-directions lookup in two forms, and both give the caller the same
 * GoogleDirectionsResponse. The direct form asks Google's walking-directions endpoint with the
 * query forms of the two points and the key. The proxied form sends the points to the backend and
 * then rebuilds its routes into Google's shape before calling the listener. Code reading the
 * response therefore does not need to know which path answered.
 */
package via.rider.frontend.request.google

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.directions.Leg
import via.rider.frontend.entity.directions.Polyline
import via.rider.frontend.entity.directions.Route
import via.rider.frontend.entity.directions.Step
import via.rider.frontend.entity.google.Status
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GoogleDirectionsResponse
import via.rider.frontend.response.geocode.walking_directions_by_locations.WalkingDirectionsByLocationsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** The walking route from [origin] to [destination]; a proxied route comes back as one leg of one step. */
class GoogleDirectionsRequest(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val origin: ViaLatLng?,
    private val destination: ViaLatLng?,
    private val key: String?,
) : GoogleRequestFactory<GoogleDirectRequest<GoogleDirectionsResponse>, ProxyRequestBase<WalkingDirectionsByLocationsResponse>, GoogleDirectionsResponse>() {
    /**
     * A null point is passed to the query as null; only this direct path uses the key, and the
     * proxied body carries none.
     */
    override fun getDirectRequest(responseListener: ResponseListener<GoogleDirectionsResponse>, errorListener: ErrorListener) =
        GoogleDirectRequest(responseListener, errorListener) { getWalkingDirections(origin?.toQuery(), destination?.toQuery(), key) }

    /**
     * Proxied routes with an empty geoPolyline are dropped before mapping, because first() and
     * last() below would throw on an empty list.
     */
    override fun getProxyRequest(
        credentials: WhoAmI?, cityId: Long?, client: ClientDetails?,
        responseListener: ResponseListener<GoogleDirectionsResponse>, errorListener: ErrorListener,
    ) = ProxyRequestBase<WalkingDirectionsByLocationsResponse>(
        FieldsReq(credentials, cityId, client, mapOf("origin" to origin, "destination" to destination)),
        { response ->
            val routes = response.walkingRoutes.filter { it.geoPolyline.isNotEmpty() }.map { route ->
                val points = route.geoPolyline.map { ViaLatLng(it.lat, it.lng) }
                // Each point list becomes one step whose polyline is encoded by PolyUtil, with the
                // first point as its start and the last as its end; points A, B, C give one step
                // from A to C.
                Route(listOf(Leg(listOf(Step(Polyline(PolyUtil.encode(points.map { LatLng(it.lat, it.lng) })), points.first(), points.last())))))
            }
            // The status string must match a Status constant name exactly; a null or unknown
            // status gives null, and the backend response's UUID is carried over.
            responseListener.onResponse(GoogleDirectionsResponse(response.getUUID(), routes, Status.values().firstOrNull { it.name == response.status }))
        },
        errorListener, { getWalkingDirections(it) },
    )
}
