/*
 * Snaps one point to the road network, either directly through Google's snap-to-roads or through
 * the backend. Both paths return GoogleSnapToRoadResponse, so the proxied request hands the
 * caller's listener over with no conversion.
 */
package via.rider.frontend.request.google

import com.google.android.gms.maps.model.LatLng
import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GoogleSnapToRoadResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** The road point nearest to [origin]. */
class GoogleSnapToRoadRequest(
    private val origin: LatLng,
    private val interpolate: Boolean,
    private val correlationId: String?,
) : GoogleRequestFactory<GoogleDirectRequest<GoogleSnapToRoadResponse>, ProxyRequestBase<GoogleSnapToRoadResponse>, GoogleSnapToRoadResponse>() {
    /**
     * Rebuilt from origin on each read; for example, latitude 52.1 and longitude 9.9 give
     * "52.1,9.9", a path of one point.
     */
    private val path get() = "${origin.latitude},${origin.longitude}"

    override fun getDirectRequest(responseListener: ResponseListener<GoogleSnapToRoadResponse>, errorListener: ErrorListener) =
        GoogleDirectRequest(responseListener, errorListener) {
            // The key is read from application resources when the call is created, not when the
            // factory is built.
            snapToRoads(path, interpolate, ViaRiderApplication.getInstance2().getString(R.string.string_google_maps_api_key), correlationId)
        }

    /**
     * Carries the correlation id inside the body rather than as a separate argument.
     */
    override fun getProxyRequest(
        credentials: WhoAmI?, cityId: Long?, client: ClientDetails?,
        responseListener: ResponseListener<GoogleSnapToRoadResponse>, errorListener: ErrorListener,
    ) = ProxyRequestBase(
        FieldsReq(credentials, cityId, client, mapOf("path" to path, "interpolate" to interpolate, "correlation_id" to correlationId)),
        responseListener, errorListener, { snapToRoad(it) },
    )
}
