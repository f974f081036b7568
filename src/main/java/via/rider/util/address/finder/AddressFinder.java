package via.rider.util.address.finder;

import android.content.Context;

import via.rider.ViaRiderApplication;
import via.rider.util.address.finder.internal.BaseAddressFinder;
import via.rider.util.address.finder.internal.AddressFinderCallback;
import via.rider.util.address.finder.internal.AddressFinderErrorListener;
import via.rider.util.address.finder.internal.google.GoogleAddressFinder;

/**
 * General Address Finder which finds an address according to AddressRequest.
 */
public class AddressFinder {
    /**
     * Every lookup goes through this delegate. Both constructors set it to a Google-based finder.
     */
    private final BaseAddressFinder delegate;

    /**
     * Address Finder backed by Google geocoding.
     */
    public AddressFinder(Context context, AddressFinderSettings addressFinderSettings) {
        delegate = new GoogleAddressFinder(context, addressFinderSettings);
    }

    /**
     * Same as calling the other constructor with the application instance and new AddressFinderSettings(false).
     */
    public AddressFinder() {
        this(ViaRiderApplication.getInstance(), new AddressFinderSettings(false));
    }

    /**
     * Find the best address from provided AddressRequest
     *
     * @param request of an address
     */
    public void findAddress(AddressRequest request, AddressFinderCallback callback, AddressFinderErrorListener errorListener) {
        // The cache is always bypassed here. Each call starts a fresh geocode request and clears
        // any previously cached result.
        delegate.requestAddress(request, callback, errorListener, false);
    }
}
