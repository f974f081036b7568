/*
 * Asks Google directly for one place's details by fixing the place id, key and session token into
 * the call given to GoogleDirectRequest, so no body is sent.
 */
package via.rider.frontend.request.google

import via.rider.frontend.response.GooglePlacesResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class PlaceDetailsDirectRequest(
    sessionToken: String?,
    placeId: String?,
    key: String?,
    responseListener: ResponseListener<GooglePlacesResponse>,
    errorListener: ErrorListener,
) : GoogleDirectRequest<GooglePlacesResponse>(responseListener, errorListener, { getPlaceDetails(placeId, key, sessionToken) })
