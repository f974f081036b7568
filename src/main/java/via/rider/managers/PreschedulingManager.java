/*
 * Fetches the prescheduling booking types and timeslot methods for a trip in two chained requests.
 * A GetCityRequest resolves the city from the drop-off and the map's current location, and its
 * city id then drives a GetPrescheduledTimeslotsMethodsRequest. The response is stored in
 * PreschedulingTimeslotsRepository before the caller's listener sees it. One lazily created
 * instance holds the caller identity and client details. Both are set at the start of each fetch
 * and read again when the city response arrives, so they reflect the latest fetch.
 */
package via.rider.managers;

import via.rider.activities.BaseMapActivity;
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider;
import via.rider.features.authentication.jwt.domain.JwtEntryPoint;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.request.GetPrescheduledTimeslotsMethodsRequest;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.ClientUtil;
import via.rider.util.MapIconUtil;

public class PreschedulingManager {

    private static PreschedulingManager instance;
    private PreschedulingTimeslotsRepository timeslotsRepository = PreschedulingTimeslotsRepository.getInstance();
    private boolean fetchInProgress;
    private GetCityRequest timeslotsRequest;
    private GetPrescheduledTimeslotsMethodsRequest cityRequest;
    private WhoAmI whoAmI;
    private ClientDetails clientDetails;

    private PreschedulingManager() {
    }

    public static PreschedulingManager getInstance() {
        if (instance == null) {
            instance = new PreschedulingManager();
        }
        return instance;
    }

    private void notifyTimeslotsResponse(final ResponseListener listener,
                                         PrescheduledTimeslotsMethodsResponse response) {

        // update repository - will be used as caching in preschedule flows
        cacheTimeslotMethods(response);
        // Caching runs first, so code reacting to the listener already finds the new booking types
        // and methods in the repository.
        listener.onResponse(response);
    }

    private void onCityResponse(final ViaLatLng pickup,
                                final ViaLatLng dropoff,
                                final ResponseListener responseListener,
                                final ErrorListener errorListener,
                                GetCityResponse response) {

        Long cityId = response.getCityInfo().getCityId();
        // The city id from the first response scopes the timeslots request. Timeslot errors go to
        // the same errorListener as city errors.
        cityRequest = new GetPrescheduledTimeslotsMethodsRequest(whoAmI, cityId, clientDetails,
                pickup, dropoff,
                timeslotsResponse -> notifyTimeslotsResponse(responseListener, timeslotsResponse),
                errorListener);

        cityRequest.send();
    }

    private void initRequestContext(BaseMapActivity mapActivity) {
        // With no JWT the requests carry a null identity. Otherwise the stored credentials are
        // used, or null when none are stored.
        whoAmI = JwtEntryPoint.get().isJwtMissing()
                ? null
                : (WhoAmI) RepositoriesContainer.getInstance().getAccountRepository().getCredentials().orElse(null);
        clientDetails = new ClientUtil(mapActivity).getClientDetails();

    }

    private void cacheTimeslotMethods(PrescheduledTimeslotsMethodsResponse response) {
        // cache prescheduling types
        timeslotsRepository.setBookingTypes(response.getBookingTypes());
        timeslotsRepository.setSupportedTimeslotMethods(response.getSupportedTimeslotsMethods());

    }

    public void fetchPrescheduledTimeslots(BaseMapActivity mapActivity,
                                           ViaLatLng pickup, ViaLatLng dropoff,
                                           ResponseListener<PrescheduledTimeslotsMethodsResponse> listener,
                                           ErrorListener errorListener) {
        fetchInProgress = true;
        // Previously cached responses are cleared before the auth and toggle checks, so they are
        // gone even when no request is sent.
        timeslotsRepository.getResponseMap().clear();

        initRequestContext(mapActivity);

        // 1. AUTHENTICATE
        if (!AuthenticationRepositoryProvider.get(mapActivity.getApplicationContext()).isAuthenticated()) {
            // An unauthenticated rider is logged out and neither listener is called.
            MapIconUtil.logout(mapActivity);
            return;
        }

        // 2. FEATURE TOGGLE
        if (FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository().isPreschedulingV3Enabled()) {

            // 3. CITY, THEN TIMESLOTS
            timeslotsRequest = new GetCityRequest(dropoff, mapActivity.getCurrentLocation(), clientDetails,
                    whoAmI, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS,
                    response -> onCityResponse(pickup, dropoff, listener, errorListener, response),
                    errorListener
            );
            // With the prescheduling V3 toggle off, nothing is sent and neither listener is
            // called.
            timeslotsRequest.send();
        }
    }
}
