/*
 * Resolves a place ID to an android Address, caches place details in a local DAO, and keeps an
 * autocomplete session token. getPlaceAddress wraps fetchPlaceDetails in a Single.
 * fetchPlaceDetails logs and resets the autocomplete session, then checks the cache when
 * countryCode is "google". Otherwise, or on a cache miss, it subscribes to observePlaceDetails,
 * which sends a place-details request. onPlacesResponse stores a good result, clears the session
 * token and emits the result. purgeOldPlaces deletes cached entries at least 30 days old on the io
 * scheduler. The single instance is created by the first getInstance call and keeps only the
 * application context.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import via.rider.features.city.CityManager;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.analytics.logs.autocomplete.AutocompleteAnalyticsEvent;
import via.rider.frontend.entity.google.PlacesResult;
import via.rider.frontend.entity.google.Status;
import via.rider.frontend.entity.location.LatLngConverter;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.request.google.PlaceDetailsRequestFactory;
import via.rider.frontend.response.GooglePlacesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.AddressType;
import via.rider.repository.ViaRiderDatabaseManager;
import via.rider.repository.dao.GooglePlacesDao;
import via.rider.repository.entities.GooglePlaceEntity;
import via.rider.AppComponent;

public class GooglePlacesManager {

    private static final String apiKey = null;
    /**
     * Built by the first getInstance call; later calls ignore their context argument.
     */
    private static GooglePlacesManager instance;
    private final Context appContext;
    private final GooglePlacesDao googlePlacesDao;
    /**
     * Null until getSessionToken or refreshSessionToken sets it. A successful details response
     * clears it, so the next autocomplete gets a new token.
     */
    private String sessionToken;

    private final CityManager cityManager;

    private GooglePlacesManager(Context context) {
        // Keeps the application context so the long-lived instance does not hold the caller's
        // activity.
        appContext = context.getApplicationContext();
        googlePlacesDao = ViaRiderDatabaseManager.getInstance().getDatabase().getGooglePlacesDao();
        cityManager = AppComponent.getInstance().getCityHandler();
    }

    public static GooglePlacesManager getInstance(Context context) {
        if (null == instance) {
            instance = new GooglePlacesManager(context);
        }
        return instance;
    }

    /**
     * Uses the result's geometry location for the coordinates and the formatted address as the
     * feature name, so the result must carry geometry.
     */
    private static Address placesResultToAddress(PlacesResult result) {
        Address address = new Address(Locale.getDefault());
        ViaLatLng location = result.getGeometry().getLocation();

        address.setLatitude(location.getLat());
        address.setLongitude(location.getLng());
        address.setFeatureName(result.getFormattedAddress());

        return address;
    }

    private static Address placeEntityToAddress(GooglePlaceEntity place) {
        Address address = new Address(Locale.getDefault());

        address.setLatitude(place.getLatitude());
        address.setLongitude(place.getLongitude());
        address.setFeatureName(place.getName());

        return address;
    }

    /**
     * Reports the details lookup with the session's address type (lowercased name, or "N/A" when
     * unset) and type index. It then resets the session, so each lookup closes one autocomplete
     * session.
     */
    private static void logPlacesDetails(Context context, String placeId) {
        AutocompleteSession session = AutocompleteSession.getInstance();

        AddressType addressType = session.getAddressType();
        String entryRefType = null != addressType ?
                addressType.name().toLowerCase(Locale.US) : "N/A";
        int typeIndex = session.getTypeIndex();
        AnalyticsEntryPoint.get().analyticsTracker()
                .track(new AutocompleteAnalyticsEvent(entryRefType, typeIndex, "places_details", placeId));
        session.reset();
    }

    private void clearSessionToken() {
        sessionToken = null;
    }

    /**
     * Collects the stale entries first and deletes them afterwards, so the list being iterated is
     * never modified. An entry is stale once its age reaches 30 days; for example, one updated
     * exactly 30 days ago is removed. The emitter is never signalled.
     */
    private void deleteStalePlaces(final io.reactivex.MaybeEmitter emitter) throws Exception {
        final long expiration = 30;
        List<GooglePlaceEntity> allPlaces = googlePlacesDao.getAllPlaces();

        List<GooglePlaceEntity> stalePlaces = new ArrayList<>();
        for (GooglePlaceEntity place : allPlaces) {
            long dataAge = System.currentTimeMillis() - place.getUpdatedAt();
            boolean isStale = dataAge >= TimeUnit.DAYS.toMillis(expiration);

            if (isStale) {
                stalePlaces.add(place);
            }
        }

        for (GooglePlaceEntity place : stalePlaces) {
            googlePlacesDao.deletePlace(place);
        }
    }

    private void onPlaceResult(final SingleEmitter<Address> emitter,
                               final PlacesResult placesResult) throws Exception {

        emitter.onSuccess(placesResultToAddress(placesResult));
    }

    private void fetchPlaceDetails(String placeId, String countryCode,
                                   final SingleEmitter<Address> emitter) throws Exception {

        logPlacesDetails(appContext, placeId);

        // The cache is consulted only when countryCode, lowercased, is exactly "google". Any other
        // value always goes to the network.
        boolean useCache = countryCode.toLowerCase().contentEquals("google");

        if (useCache) {
            GooglePlaceEntity place = googlePlacesDao.getPlace(placeId);

            if (place != null) {
                final Address address = placeEntityToAddress(place);

                // A cache hit emits at once and returns, skipping the request and leaving the
                // session token untouched.
                emitter.onSuccess(address);
                return;
            }
        }

        // Request failures reach the outer Single through tryOnError, which does not throw if that
        // subscriber has already been disposed.
        observePlaceDetails(placeId, countryCode).subscribe(
                placesResult -> onPlaceResult(emitter, placesResult),
                emitter::tryOnError
        );
    }

    private void onPlacesResponse(final SingleEmitter<PlacesResult> emitter,
                                  String placeId, final GooglePlacesResponse response) {

        // When the subscriber is gone, the response is dropped and nothing is cached.
        if (emitter.isDisposed()) {
            return;
        }

        Status status = response.getStatus();
        PlacesResult placesResult = response.getResult();

        // A result is accepted only when it is non-null and the status is OK. The place ID is set
        // on the result before it is stored, so the cached entity can be found later by
        // getPlace(placeId).
        if (placesResult != null && Status.OK.equals(status)) {
            clearSessionToken();
            placesResult.setPlaceId(placeId);
            GooglePlaceEntity place = new GooglePlaceEntity(placesResult);
            googlePlacesDao.insertOrReplace(place);
            emitter.onSuccess(placesResult);
            return;
        }

        // The error message is the status name, or an empty string when there is no status.
        emitter.tryOnError(new Throwable(status != null ? status.name() : ""));
    }

    private void requestPlaceDetails(String placeId, String countryCode,
                                     final SingleEmitter<PlacesResult> emitter) throws Exception {
        ResponseListener<GooglePlacesResponse> responseListener =
                response -> onPlacesResponse(emitter, placeId, response);

        ErrorListener errorListener = error -> {

            if (emitter.isDisposed()) {
                return;
            }

            emitter.tryOnError(error);
        };

        // The device location is optional; when it cannot be resolved, null is sent with the
        // request.
        ViaLatLng currentLocation = ObjectUtils.resolveOrElse(() ->
                        LatLngConverter.toViaLatLng(LocationHelper.getInstance().getLastLocation2()),
                null);

        new PlaceDetailsRequestFactory(appContext, placeId, countryCode,
                apiKey, currentLocation).createRequest(responseListener, errorListener).send();
    }

    /**
     * Single.create defers the request, so one request is sent for each subscription.
     */
    private Single<PlacesResult> observePlaceDetails(final String placeId, final String countryCode) {
        return Single.create(emitter -> requestPlaceDetails(placeId, countryCode, emitter));
    }

    public void purgeOldPlaces() {
        io.reactivex.Maybe.create(this::deleteStalePlaces)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Produces a lowercase random UUID string.
     */
    public String generateSessionToken() {
        return UUID.randomUUID().toString().toLowerCase(Locale.US);
    }

    @SuppressLint("CheckResult")
    public Single<Address> getPlaceAddress(final String placeId, String countryCode) {
        // Nothing runs until subscription, and each subscription repeats the cache check and
        // possibly the network request.
        return Single.create(emitter -> fetchPlaceDetails(placeId, countryCode, emitter));
    }

    public String getSessionToken() {
        System.currentTimeMillis();
        // The token is created lazily, and the same token is returned until it is cleared or
        // refreshed.
        if (TextUtils.isEmpty(sessionToken)) {
            refreshSessionToken();
        }
        return sessionToken;
    }

    public void refreshSessionToken() {
        sessionToken = generateSessionToken();
    }
}
