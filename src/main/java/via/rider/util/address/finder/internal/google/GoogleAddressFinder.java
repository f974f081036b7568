/*
 * Resolves an AddressRequest's location to an address with a Google geocode request and reports
 * the outcome asynchronously to the callback and error listener. requestAddress first checks
 * connectivity. It may then answer from a one-entry cache; otherwise it sends the request, and the
 * response reaches handleGeocodeResponse. That handler drops a result older than one already
 * handled for the same type. It then either caches and delivers an OK result, or falls back to a
 * default address plus an error.
 */
package via.rider.util.address.finder.internal.google;

import android.content.Context;

import hinwech.neumunster.R;

import via.rider.frontend.entity.google.Status;
import via.rider.frontend.request.google.GoogleGeocodeRequest;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.model.AddressEntity;
import via.rider.util.address.finder.AddressFinderSettings;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;
import via.rider.util.address.finder.internal.AddressFinderCallback;
import via.rider.util.address.finder.internal.AddressFinderErrorListener;
import via.rider.util.address.finder.internal.BaseAddressFinder;

/**
 * Address finder implementation based on Google Maps.
 */
public class GoogleAddressFinder extends BaseAddressFinder {

    private final String apiKey;

    /**
     * Holds the last OK result. It is returned for any request that sets useCache, whatever that
     * request's location or type, and it is cleared whenever a request goes to the network.
     */
    private AddressResult cachedResult;

    public GoogleAddressFinder(Context context, AddressFinderSettings settings) {
        super(context, settings);
        apiKey = context.getString(R.string.string_google_maps_api_key);
    }

    @Override
    public void requestAddress(AddressRequest request, AddressFinderCallback callback, AddressFinderErrorListener errorListener, boolean useCache) {
        // Connectivity is checked before the cache, so offline even a cached result is not
        // delivered; checkNetwork has already notified a non-null errorListener.
        if (!checkNetwork(request, errorListener)) {
            logger.warning("There's no internet connection" + request.getTimestamp());
            return;
        }

        if (useCache && cachedResult != null) {
            callback.onAddressFound(cachedResult);
            return;
        }

        // Cleared before sending, so a cached lookup made while this request is in flight misses
        // instead of returning the earlier result.
        cachedResult = null;

        new GoogleGeocodeRequest(getContext(), request.getLocation(), apiKey)
                .createRequest(
                        response -> handleGeocodeResponse(request, callback, errorListener, response),
                        error -> {
                            if (errorListener != null) {
                                errorListener.onError(error.fillInStackTrace());
                            }
                        }
                ).send();
    }

    private void handleGeocodeResponse(AddressRequest request, AddressFinderCallback callback,
                                       AddressFinderErrorListener errorListener, GoogleGeocodeResponse response) {
        if (shouldIgnoreResult(request)) {
            return;
        }

        AddressEntity entity = null;
        Status status = response.getStatus();

        if (status != null) {
            entity = response.getAddressEntity(request.getLanguage());

            if (entity != null) {
                logger.debug("GoogleAddressFinder Result " + status.name() + ": " + entity.getDefaultAddress());
            } else {
                logger.debug("GoogleAddressFinder Result " + status.name() + ": null");
            }
        }

        if (status == Status.OK) {
            cachedResult = new AddressResult(entity);
            callback.onAddressFound(cachedResult);
        } else {
            // Without a type, only the error listener hears of the failure; with a type, the
            // default address reaches the callback before the error is reported.
            if (request.getType() != null) {
                deliverDefaultAddress(getContext(), request, callback);
            }
            if (errorListener != null) {
                errorListener.onError(GeocodeStatusError.fromStatus(status));
            }
        }
    }
}
