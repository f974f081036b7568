/*
 * Reverse-geocodes one point, either straight through Google or through the backend's address
 * lookup, and returns a GoogleGeocodeResponse either way. AddressToGeocodeMapper converts the
 * proxied answer before it reaches the listener.
 */
package via.rider.frontend.request.google

import android.content.Context
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.response.GoogleGeocodeResponse
import via.rider.frontend.response.geocode.address_of_location.AddressToGeocodeMapper
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.util.GooglePlacesManager

/** The address at [location]: Google's reverse geocoding, or the backend's address-of-location. */
class GoogleGeocodeRequest(context: Context, private val location: ViaLatLng?, private val apiKey: String?) :
    GoogleRequestFactory<GoogleDirectRequest<GoogleGeocodeResponse>, AddressOfLocationRequest, GoogleGeocodeResponse>() {
    /**
     * Read once when the factory is built, so requests made from this instance do not see a
     * session token changed later.
     */
    private val sessionToken: String? = GooglePlacesManager.getInstance(context).sessionToken

    /**
     * A null location passes null as the query.
     */
    override fun getDirectRequest(responseListener: ResponseListener<GoogleGeocodeResponse>, errorListener: ErrorListener) =
        GoogleDirectRequest(responseListener, errorListener) { geocode(location?.toQuery(), apiKey) }

    /**
     * Sends no language and no API key; only the direct request uses the key.
     */
    override fun getProxyRequest(
        credentials: WhoAmI?, cityId: Long?, client: ClientDetails?,
        responseListener: ResponseListener<GoogleGeocodeResponse>, errorListener: ErrorListener,
    ) = AddressOfLocationRequest(
        sessionToken, credentials, cityId, client, location?.toQuery(), null,
        { responseListener.onResponse(AddressToGeocodeMapper.mapToGoogleGeocodeResponse(it)) }, errorListener,
    )
}
