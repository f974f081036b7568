package via.rider.util.address.finder.internal;

import android.content.Context;

import hinwech.neumunster.R;

import java.util.HashMap;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.model.AddressType;
import via.rider.util.MapUtils;
import via.rider.util.address.finder.AddressFinderSettings;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.AddressResult;

/**
 * AddressFinder skeleton with input and output definitions
 */
public abstract class BaseAddressFinder {
    protected static final ViaLogger logger = ViaLogger.getLogger(BaseAddressFinder.class);

    private final Context appContext;
    private final AddressFinderSettings settings;

    /**
     * Holds one timestamp per address type: the latest one recorded by shouldIgnoreResult. A type
     * that was never recorded reads as 0, so its first result is never dropped.
     */
    private HashMap<AddressType, Long> lastRequestTimes = new HashMap<>();

    public BaseAddressFinder(Context context, AddressFinderSettings settings) {
        // The application context is kept instead of the given one, so a long-lived finder does
        // not keep an activity alive.
        this.appContext = context.getApplicationContext();
        this.settings = settings;
    }

    /**
     * Request an address from the AddressFinder.
     * Will return the address found asynchronously via the provided callback
     *
     * @param request       - address to search
     * @param callback      - receives the found address
     * @param errorListener - receives errors, may be null
     * @param useCache      - whether to return a previously retrieved result if there is one
     */
    public abstract void requestAddress(AddressRequest request, AddressFinderCallback callback, AddressFinderErrorListener errorListener, boolean useCache);

    /**
     * Get the {@link Context} this AddressFinder holds
     */
    protected Context getContext() {
        return appContext;
    }

    /**
     * Check the network and notify on fail.
     * Returns whether there is Internet
     */
    protected boolean checkNetwork(AddressRequest request, AddressFinderErrorListener errorListener) {

        boolean connected = ConnectivityUtils.isConnected(appContext);

        // With a null errorListener, the false return value is the only sign of the failure.
        if (!connected && errorListener != null) {
            errorListener.onError(new RuntimeException("Network is unavailable"));
        }
        return connected;
    }

    /**
     * Check if a received result should be ignored, because a result of a newer request of the same type
     * was already handled. Only applies when enabled in the settings.
     * The timestamp of each handled result's request is recorded per address type.
     *
     * @return true if the incoming request is older than the last recorded one of its type
     */
    protected boolean shouldIgnoreResult(AddressRequest incomingRequest) {
        // When the setting is disabled, every result is delivered and no timestamp is recorded.
        if (settings.isEnabled()) {
            long lastRequestTime = getLastRequestTime(incomingRequest.getType());

            // Only strictly older results are dropped, and their timestamp is not recorded. For
            // example, if 1000 was recorded for a type, an incoming 999 is dropped and an incoming
            // 1000 is delivered.
            if (incomingRequest.getTimestamp() < lastRequestTime) {
                logger.debug("shouldIgnoreResult: Dropping AddressFinder result that was requested at "
                        + incomingRequest.getTimestamp());
                return true;
            }
            recordRequestTime(incomingRequest);
        }
        logger.debug("shouldIgnoreResult: AddressFinder should use the newest result");
        return false;
    }

    /**
     * Delivers a fixed placeholder address chosen by the request type. For a type not listed, the
     * callback still fires, but with null. A null type throws NullPointerException at the switch,
     * so callers must check it first.
     */
    protected void deliverDefaultAddress(Context context, AddressRequest request, AddressFinderCallback callback) {
        AddressResult addressResult = null;
        AddressType type = request.getType();
        switch (type) {
            case PICKUP:
                addressResult = new AddressResult(context.getString(R.string.pickup_default_address));
                break;
            case DROPOFF:
            case PRESCHEDULED_DROPOFF:
                addressResult = new AddressResult(context.getString(R.string.dropoff_default_address));
                break;
            case FAVORITE:
                addressResult = new AddressResult(context.getString(R.string.favorites_marker_location));
                break;
        }
        callback.onAddressFound(addressResult);
    }

    private synchronized void recordRequestTime(AddressRequest request) {
        lastRequestTimes.put(request.getType(), request.getTimestamp());
    }

    private synchronized long getLastRequestTime(AddressType addressType) {
        // A type that was never recorded reads as 0L.
        return MapUtils.getOrDefault(lastRequestTimes, addressType, 0L);
    }
}
