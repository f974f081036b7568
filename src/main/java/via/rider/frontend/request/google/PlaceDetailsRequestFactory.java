/*
 * Creates place-details requests for one place, sending them either straight to Google or through
 * the proxy. The factory is built once per lookup with the place id, data source, key and an
 * optional focus point. It fills in the two hooks that GoogleRequestFactory.createRequest chooses
 * between. On the proxy path, the proxy's location response is converted into a
 * GooglePlacesResponse, so callers receive the same type either way.
 */
package via.rider.frontend.request.google;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.frontend.response.geocode.location_of_place.LocationOfPlaceMapper;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.util.GooglePlacesManager;

public class PlaceDetailsRequestFactory extends
        GoogleRequestFactory<PlaceDetailsDirectRequest,
                PlaceDetailsProxyRequest,
                GooglePlacesResponse> {

    /**
     * Captured once at construction. Only the direct request uses it; the proxy path reads a fresh
     * token each time.
     */
    private final String sessionToken;
    private final String placeId;
    private final String placeDataSource;
    private final String key;
    /**
     * May be null; it is passed through only to the proxy request.
     */
    @Nullable
    private final ViaLatLng focusPoint;

    public PlaceDetailsRequestFactory(Context context,
                                      String placeId,
                                      String placeDataSource,
                                      String key,
                                      ViaLatLng focusPoint) {
        sessionToken = GooglePlacesManager.getInstance(context).getSessionToken();
        this.placeId = placeId;
        this.placeDataSource = placeDataSource;
        this.key = key;
        this.focusPoint = focusPoint;
    }

    @Override
    protected PlaceDetailsDirectRequest getDirectRequest(ResponseListener<GooglePlacesResponse> responseListener,
                                                         ErrorListener errorListener) {
        // Only the captured session token, the place id and the key go into the direct request;
        // placeDataSource and focusPoint are used on the proxy path alone.
        return new PlaceDetailsDirectRequest(sessionToken,
                placeId,
                key,
                responseListener,
                errorListener);
    }

    @Override
    protected PlaceDetailsProxyRequest getProxyRequest(WhoAmI credentials,
                                                       Long cityId,
                                                       ClientDetails client,
                                                       ResponseListener<GooglePlacesResponse> responseListener,
                                                       ErrorListener errorListener) {
        GooglePlacesManager googlePlacesManager = GooglePlacesManager.getInstance(ViaRiderApplication.getInstance2());
        // The current token is read before refreshSessionToken, so this request carries the old
        // token and the next lookup starts with a new one. Swapping the two calls would send the
        // new token here.
        String sessionToken = googlePlacesManager.getSessionToken();
        googlePlacesManager.refreshSessionToken();
        // The lambda adapts the proxy's location response through LocationOfPlaceMapper, so the
        // caller's GooglePlacesResponse listener never sees the proxy's own response type.
        return new PlaceDetailsProxyRequest(sessionToken,
                credentials,
                cityId,
                client,
                placeId,
                placeDataSource,
                key,
                locationResponse -> responseListener.onResponse(LocationOfPlaceMapper.INSTANCE.mapToGooglePlacesResponse(locationResponse)),
                errorListener,
                focusPoint
                );
    }

}
