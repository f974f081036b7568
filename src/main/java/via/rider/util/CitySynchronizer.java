/*
 * Loads per-city server data (feature toggles, rider configuration, service areas, account and
 * share configurations) and saves each result locally or routes it to a CityConfigurationListener.
 * Each load uses the current city from the city manager, or -1 when none is set. synchronizeCity
 * is the main entry. It uses isCityChanged and the static isInitialized flag to choose between a
 * full refresh in updateCityConfigurations and fetching only rider configuration that is not
 * cached. Requests are asynchronous, so the synchronized methods serialize only the sending, not
 * the responses.
 */
package via.rider.util;

import android.content.Context;

import androidx.annotation.Nullable;

import kotlin.Unit;

import via.rider.AppComponent;
import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider;
import via.rider.features.authentication.jwt.domain.JwtEntryPoint;
import via.rider.features.city.CityManagerProvider;
import via.rider.features.common.usecase.RiderConfigurationUseCaseProvider;
import via.rider.features.service_area.module.ServiceAreaEntryPoint;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.request.GetFeatureTogglesRequest;
import via.rider.frontend.request.GetShareConfigurationsRequest;
import via.rider.frontend.request.body.GetShareConfigurationsReq;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.repository.repository.RepositoriesContainer;

public class CitySynchronizer {
    private static final ViaLogger logger = ViaLogger.getLogger(CitySynchronizer.class);
    /**
     * False until updateCityConfigurations runs, then set to whether the user is authenticated at
     * that moment; while it is false, isCityChanged reports every city as changed.
     */
    private static boolean isInitialized = false;
    public static void loadFeatureToggles(Context context) {
        CityInfo city = CityManagerProvider.get().getCity();
        // When there is no current city, -1 is sent as the city id.
        Long cityId = city == null ? -1L : city.getCityId();
        // Stored credentials are attached only when the JWT is not valid; with a valid JWT, whoAmI
        // is null.
        final WhoAmI whoAmI = !JwtEntryPoint.get().isValid()
                ? RepositoriesContainer.getInstance().getAccountRepository().getCredentials().orElse(null)
                : null;
        ClientDetails clientDetails = new ClientUtil(context).getClientDetails();

        // Only the success callback is overridden here. sendFeatureTogglesRequest just logs
        // errors, so a failure saves nothing.
        CitySynchronizer.sendFeatureTogglesRequest(cityId, new ApiErrorListener() {
            @Override
            public void onFeatureTogglesLoaded(FeatureTogglesResponse response) {
                FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository().save(response);
            }
        }, whoAmI, clientDetails);
    }

    /**
     * Same as loadFeatureToggles, but it invokes callback after saving; if the request fails,
     * callback is never invoked.
     */
    public static void loadFeatureTogglesThen(Context context, final FeaturesSavedCallback callback) {
        CityInfo city = CityManagerProvider.get().getCity();
        Long cityId = city == null ? -1L : city.getCityId();
        final WhoAmI whoAmI = !JwtEntryPoint.get().isValid()
                ? RepositoriesContainer.getInstance().getAccountRepository().getCredentials().orElse(null)
                : null;
        ClientDetails clientDetails = new ClientUtil(context).getClientDetails();

        CitySynchronizer.sendFeatureTogglesRequest(cityId, new ApiErrorListener() {
            @Override
            public void onFeatureTogglesLoaded(FeatureTogglesResponse response) {
                FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository().save(response);
                callback.invoke();
            }
        }, whoAmI, clientDetails);
    }

    /**
     * Errors are only logged and never reach any of the listener's callbacks.
     */
    private static void sendFeatureTogglesRequest(Long cityId,
                                                  final CityConfigurationListener cityConfigurationAdapter,
                                                  WhoAmI whoAmI,
                                                  ClientDetails clientDetails) {
        new GetFeatureTogglesRequest(whoAmI, cityId, clientDetails,
                RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                response -> cityConfigurationAdapter.onFeatureTogglesLoaded(response),
                error -> logger.warning("getFeatureToggles onErrorResponse: ", error)).send();
    }

    public static void loadRiderConfiguration(Context context) {
        CitySynchronizer.loadRiderConfigurationAndNotify(context, null);
    }

    /**
     * On success the configuration is saved and the listener is not told. Only errors are
     * forwarded, and a null listener receives nothing.
     */
    public static void loadRiderConfigurationAndNotify(Context context, @Nullable final CityConfigurationListener cityConfigurationListener) {
        CityInfo city = CityManagerProvider.get().getCity();
        Long cityId = city == null ? -1L : city.getCityId();
        ClientDetails clientDetails = new ClientUtil(context).getClientDetails();

        CitySynchronizer.sendRiderConfigurationRequest(cityId, new ApiErrorListener() {
            @Override
            public void onRiderConfigurationLoaded(GetRiderConfigurationResponse response) {
                LocalRiderConfigurationRepositoryEntrypoint.get().save(response);
            }

            @Override
            public void onRiderConfigurationError(APIError error) {
                if (cityConfigurationListener != null)
                    cityConfigurationListener.onRiderConfigurationError(error);
            }

        });
    }

    private static void sendRiderConfigurationRequest(Long cityId, final CityConfigurationListener cityConfigurationAdapter) {
        RiderConfigurationUseCaseProvider.get(ViaRiderApplication.getInstance2()).executeForCity(false,
                response -> cityConfigurationAdapter.onRiderConfigurationLoaded(response),
                error -> {
                    logger.warning("getRiderConfiguration onErrorResponse", error);
                    // Every error is logged first and then passed to the adapter's
                    // onRiderConfigurationError.
                    cityConfigurationAdapter.onRiderConfigurationError(error);
                },true, cityId);
    }

    public static void loadServiceAreas(final CityConfigurationListener cityConfigurationAdapter) {
        // No retry policy is passed. Errors go to the adapter's onServiceAreasError and are then
        // logged.
        sendServiceAreasRequest(cityConfigurationAdapter, null, error -> {
            cityConfigurationAdapter.onServiceAreasError(error);

            logger.warning("getServiceAreas onErrorResponse: ", error);
        });
    }

    public static void sendServiceAreasRequest(CityConfigurationListener cityConfigurationAdapter, @Nullable RetryPolicy retryPolicy, ErrorListener errorListener) {
        ServiceAreaEntryPoint.getInstance().getGetPolygonsUseCase().execute(result -> {
            cityConfigurationAdapter.onServiceAreasLoaded(result.getResponse());
            return null;
        }, error -> {
            // The use case's failure is wrapped in an APIError so the caller's ErrorListener
            // receives the same type as for request errors.
            errorListener.onErrorResponse(new APIError(error.getException()));
            return null;
        }, true);
    }

    /**
     * When the configuration is cached, this does nothing and the listener gets no callback.
     */
    private static void fetchRiderConfigurationIfNotCached(Long cityId, final CityConfigurationListener cityConfigurationAdapter, boolean isCached) {
        if (!isCached) {
            CitySynchronizer.sendRiderConfigurationRequest(cityId, cityConfigurationAdapter);
        }
    }

    /**
     * Before the first refresh this is true for any input, including null. Afterwards, with
     * current 5, a new id of 7 gives true, 5 gives false, and null or any id not above NO_ID gives
     * false.
     */
    static boolean isCityChanged(Long currentCityId, Long newCityId) {
        return !isInitialized || (newCityId != null && newCityId > AppConstants.LongConstants.NO_ID && !newCityId.equals(currentCityId));
    }

    private static synchronized void updateCityConfigurations(Long cityId, final CityConfigurationListener cityConfigurationAdapter,
                                                              final WhoAmI whoAmI, final ClientDetails clientDetails,
                                                              boolean disableAutoLogin, @Nullable RetryPolicy retryPolicy) {
        logger.debug("updateCityConfigurations has started");

        // Set before any request is sent; for an unauthenticated user it stays false, so the next
        // synchronizeCity again treats the city as changed.
        CitySynchronizer.isInitialized = AuthenticationRepositoryProvider.get().isAuthenticated();

        // Wraps the adapter so that, after forwarding the toggles, an authenticated user also gets
        // passenger defaults refreshed.
        CitySynchronizer.sendFeatureTogglesRequest(cityId,
                new CityConfigurationListener() {
                    @Override
                    public void onFeatureTogglesLoaded(FeatureTogglesResponse response) {
                        cityConfigurationAdapter.onFeatureTogglesLoaded(response);

                        if (AuthenticationRepositoryProvider.get().isAuthenticated()) {
                            AppComponent.getInstance().getRefreshPassengerDefaultsUseCase().refresh();
                        }
                    }
                }, whoAmI, clientDetails);

        // Rider configuration is always requested here, whatever cache state was passed to
        // synchronizeCity.
        CitySynchronizer.sendRiderConfigurationRequest(cityId, cityConfigurationAdapter);

        // Service areas, account and share configurations are loaded only for an authenticated
        // user when auto login is not disabled.
        if (!disableAutoLogin && AuthenticationRepositoryProvider.get().isAuthenticated()) {
            loadServiceAreas(cityConfigurationAdapter);
            AccountManager.get()
                    .getNetworkAsync(true, null, null, null,
                            new RequestFailureInvestigation(CitySynchronizer.class, "CitySynchronizer.updateCityConfigurations"),
                            result -> {
                                cityConfigurationAdapter.onAccountLoaded(result.getResponse());

                                return Unit.INSTANCE;
                            }, error -> {
                                // Account errors are only logged; the adapter gets no callback for
                                // them.
                                logger.warning("getAccountRequest onErrorResponse", error.getException());

                                return Unit.INSTANCE;
                            });

            BaseRequest<GetShareConfigurationsResponse, GetShareConfigurationsReq> getShareConfigurationsRequest = new GetShareConfigurationsRequest(whoAmI, cityId, clientDetails,
                    getShareConfigurationsResponse -> cityConfigurationAdapter.onShareConfigurationsLoaded(getShareConfigurationsResponse),
                    error -> logger.warning("getAccountRequest onErrorResponse", error));

            // With a null retryPolicy, the share configurations request keeps its default policy.
            if (retryPolicy != null) {
                getShareConfigurationsRequest.setRetryPolicy(retryPolicy);
            }

            getShareConfigurationsRequest.send();
        }
    }


    /**
     * A changed city with a real id triggers the full refresh. Otherwise, including a changed city
     * that is null or NO_ID, only uncached rider configuration is fetched. Example: before the
     * first refresh, appCityId 5 with cityId 5 still counts as changed and refreshes fully.
     */
    public static synchronized void synchronizeCity(final WhoAmI whoAmI, final ClientDetails clientDetails,
                                                    Long appCityId, Long cityId, final CityConfigurationListener cityConfigurationAdapter,
                                                    boolean isRiderConfigurationCached, boolean disableAutoLogin, @Nullable RetryPolicy retryPolicy) {
        if (isCityChanged(appCityId, cityId)) {
            // A null cityId is handled like NO_ID before it is unboxed.
            if (cityId == null || cityId.longValue() == AppConstants.LongConstants.NO_ID.longValue()) {
                // A missing city id skips toggles, account and share configurations, and can at
                // most fetch rider configuration.
                CitySynchronizer.fetchRiderConfigurationIfNotCached(cityId, cityConfigurationAdapter, isRiderConfigurationCached);
                return;
            }
            CitySynchronizer.updateCityConfigurations(cityId, cityConfigurationAdapter, whoAmI, clientDetails, disableAutoLogin, retryPolicy);
        } else {
            CitySynchronizer.fetchRiderConfigurationIfNotCached(cityId, cityConfigurationAdapter, isRiderConfigurationCached);
        }
    }

    /**
     * Every callback has an empty default, so implementers override only the events they need.
     */
    public interface CityConfigurationListener {
        default void onFeatureTogglesLoaded(FeatureTogglesResponse response) {
        }

        default void onRiderConfigurationLoaded(GetRiderConfigurationResponse response) {
        }

        default void onRiderConfigurationError(APIError error) {
        }

        default void onAccountLoaded(GetAccountResponse response) {
        }

        default void onServiceAreasLoaded(ServiceAreaResponse response) {
        }

        default void onServiceAreasError(APIError error) {
        }

        default void onShareConfigurationsLoaded(GetShareConfigurationsResponse response) {
        }
    }

    /**
     * Invoked by loadFeatureTogglesThen after the toggles have been saved.
     */
    public interface FeaturesSavedCallback {
        void invoke();
    }
}
