/*
 * Helpers for address search and favourites. searchGeocodedAddresses picks a location bias, then
 * requestGeocode sends a Google geocode web request. GeocodeResponseListener turns the results
 * into Android Address objects for the caller's listener. getFavoriteAddresses assembles home,
 * work and custom favourites from the favourites repository. getPlaceDetails resolves a
 * suggestion's place id into a full address through GooglePlacesManager and delivers it on the
 * main thread.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import via.rider.frontend.entity.google.GeocodedAddressWeb;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.LatLngConverter;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.request.google.GoogleGeocodeWebRequest;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.interfaces.GeocodedAddressesListener;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.address.trimmer.AddressTrimmerFactory;

public class AddressUtils {
    private static final ViaLogger logger = ViaLogger.getLogger(AddressUtils.class);

    // region Interfaces

    public interface SuggestionListener {
        void onSuggestionSelected(SerializableSuggestion parseSuggestionFromResult);

        void onSuggestionError(Throwable errorResponse);
    }

    // endregion Interfaces

    public static void searchGeocodedAddresses(Context context, String query, CityInfo city, GeocodedAddressesListener geocodedAddressesListener, AddressType addressType, ViaLatLng currentMapCenter) {
        // Without a city, nothing is requested and the listener is never called.
        if (city == null) {
            return;
        }

        // Pickup and favourite searches are biased toward the current map centre when one is
        // known. Every other type, and those two types without a centre, use the city centre.
        if (AddressType.PICKUP.equals(addressType) || AddressType.FAVORITE.equals(addressType)) {
            if (currentMapCenter != null) {
                requestGeocode(context, query, geocodedAddressesListener, toLatLngString(currentMapCenter.getGoogleStyleLatLng()));
            } else {
                requestGeocode(context, query, geocodedAddressesListener, cityCenterLatLngString(city));
            }
        } else {
            requestGeocode(context, query, geocodedAddressesListener, cityCenterLatLngString(city));
        }
    }

    /**
     * Returns "lat,lng" from the city centre, or null when that centre is not valid; a null string
     * makes the request go out with no location and no radius.
     */
    private static String cityCenterLatLngString(@NonNull CityInfo cityInfo) {
        return cityInfo.getCityCenter().isValid() ? cityInfo.getCityCenter().getLat() + "," + cityInfo.getCityCenter().getLng() : null;
    }

    /**
     * Validity is checked on the converted ViaLatLng, but the string is built from the original
     * LatLng values.
     */
    private static String toLatLngString(@NonNull LatLng currentMapCenter) {
        return LatLngConverter.toViaLatLng(currentMapCenter).isValid() ?
                currentMapCenter.latitude + "," + currentMapCenter.longitude : null;
    }

    private static void requestGeocode(Context context, String query, GeocodedAddressesListener geocodedAddressesListener, String latLngString) {
        // A null or empty query is answered at once with an empty list, and no network call is
        // made.
        if (query == null || query.isEmpty()) {
            if (geocodedAddressesListener != null) {
                geocodedAddressesListener.onGeocodedAddressesReceived(new ArrayList<>());
            }
            return;
        }
        // The radius "300" is sent only together with a location string; with no location, both
        // are null.
        new GoogleGeocodeWebRequest(context,
                query,
                null,
                latLngString != null ? "300" : null,
                latLngString).createRequest(new GeocodeResponseListener(geocodedAddressesListener),
            error -> {
                // A failed request gives the listener null, the same as an empty result in
                // GeocodeResponseListener, but different from the empty list given for an empty
                // query.
                logger.warning("Illegal response from google maps API");

                if (geocodedAddressesListener != null) {
                    geocodedAddressesListener.onGeocodedAddressesReceived(null);
                }
            }).send();
    }

    /**
     * Returns home, then work, then custom favourites in the repository's order, leaving out any
     * whose id equals excludedFavorite; Integer.MIN_VALUE excludes none. Example: with home id 1,
     * work id 2 and customs 3 and 4, passing 3 gives home, work, 4.
     */
    public static List<SerializableFavorite> getFavoriteAddresses(RepositoriesContainer repositoriesContainer, int excludedFavorite) {
        List<SerializableFavorite> serializableFavoriteList = new ArrayList<>();
        FavoritesAddressRepository mFavoritesAddressRepository = repositoriesContainer.getFavoritesAddressRepository();
        // Falls back to the shared container's favourites repository if the given container
        // returns none.
        if (mFavoritesAddressRepository == null) {
            mFavoritesAddressRepository = RepositoriesContainer.getInstance().getFavoritesAddressRepository();
        }
        SerializableFavorite homeFavorite= mFavoritesAddressRepository.getHomeFavorite(getHomeAddressLabel(repositoriesContainer));
        // A home or work favourite with an empty name counts as not set and is skipped.
        if (!TextUtils.isEmpty(homeFavorite.getName()) && homeFavorite.getId() != excludedFavorite){
            serializableFavoriteList.add(homeFavorite);
        }

        SerializableFavorite workFavorite= mFavoritesAddressRepository.getWorkFavorite(getWorkAddressLabel(repositoriesContainer));
        if (!TextUtils.isEmpty(workFavorite.getName()) && workFavorite.getId() != excludedFavorite){
            serializableFavoriteList.add(workFavorite);
        }

        List<SerializableFavorite> customFavorites = mFavoritesAddressRepository.getCustomFavoritesOrdered();
        // With no exclusion, the custom list is added whole after an emptiness check; the
        // exclusion branch iterates it without such a check.
        if(excludedFavorite == Integer.MIN_VALUE) {
            if(!ListUtils.isEmpty(customFavorites)) {
                serializableFavoriteList.addAll(customFavorites);
            }
        } else {
            for(int i = 0; i < customFavorites.size(); i++) {
                if(customFavorites.get(i).getId() != excludedFavorite) {
                    serializableFavoriteList.add(customFavorites.get(i));
                }
            }
        }

        return serializableFavoriteList;
    }

    @NotNull
    public static String getHomeAddressLabel(RepositoriesContainer repositoriesContainer) {
        // The label is passed to the repository when it reads the home favourite. It needs the
        // container's Resources, which init sets.
        return repositoriesContainer.getResources().getString(R.string.favorites_home_address);
    }

    @NotNull
    public static String getWorkAddressLabel(RepositoriesContainer repositoriesContainer) {
        return repositoriesContainer.getResources().getString(R.string.favorites_work_address);
    }

    // region Private Inner Classes

    private static class GeocodeResponseListener implements ResponseListener<GoogleGeocodeWebResponse> {

        /**
         * May be null; onResponse then builds nothing and reports nothing.
         */
        GeocodedAddressesListener listener;

        public GeocodeResponseListener(GeocodedAddressesListener geocodedAddressesListener) {
            this.listener = geocodedAddressesListener;
        }

        @Override
        public void onResponse(GoogleGeocodeWebResponse response) {
            ArrayList<Address> geocodedAddresses = new ArrayList<>();

            if (listener != null) {
                // A missing response, a null list and an empty list all reach the listener as
                // null.
                if (response == null || response.getGeocodedAddressList() == null || response.getGeocodedAddressList().isEmpty()) {
                    listener.onGeocodedAddressesReceived(null);
                    return;
                }

                for (int i = 0; i < response.getGeocodedAddressList().size(); i++) {
                    Bundle bundle = new Bundle();

                    GeocodedAddressWeb geocodedAddress = response.getGeocodedAddressList().get(i);

                    // Each Address carries its place id and data source in its extras bundle under
                    // these two keys.
                    bundle.putString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", geocodedAddress.getPlaceId());
                    bundle.putString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_DATA_SOURCE", geocodedAddress.getDataSource());

                    Address fullGeocodedAddress = new Address(Locale.getDefault());
                    // The description is shortened by the current address trimmer and stored as
                    // the feature name.
                    fullGeocodedAddress.setFeatureName(AddressTrimmerFactory.get().trim(geocodedAddress.getDescription()));
                    fullGeocodedAddress.setExtras(bundle);

                    geocodedAddresses.add(fullGeocodedAddress);
                }

                listener.onGeocodedAddressesReceived(geocodedAddresses);
            }
        }
    }
    // endregion Private Inner Classes

    // region Google Places Helper-Methods
    @SuppressLint("CheckResult")
    public static void getPlaceDetails(Context context, SerializableSuggestion suggestion, SuggestionListener mListener) {
        logger.debug("Places request investigation: getPlaceDetailsAndFinish() 1");
        // With an empty place id nothing is requested: the suggestion (e.g. the city centre's "Your current location")
        // already holds its place, and the listener gets it as it is.
        final String placeId = suggestion.getPlaceId();
        final String dataSource = suggestion.getDataSource();
        if (!TextUtils.isEmpty(placeId)) {
            // Fetches on the io scheduler and delivers both success and error on the Android main
            // thread.
            GooglePlacesManager.getInstance(context).getPlaceAddress(placeId , dataSource )
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        // The fetched address's first line is replaced with the name of the
                        // suggestion's favourite, then wrapped in a new suggestion with the same
                        // place id.
                        address.setAddressLine(0, suggestion.getSerializableFavorite().getName());

                        if (mListener != null) {
                            mListener.onSuggestionSelected(new SerializableSuggestion(address, placeId));
                        }
                    }, error -> {
                        if (mListener != null) {
                            mListener.onSuggestionError(error);
                        }
                    });
        } else if (mListener != null) {
            // With no listener and an empty place id, nothing happens at all.
            mListener.onSuggestionSelected(suggestion);
        }
    }
}
