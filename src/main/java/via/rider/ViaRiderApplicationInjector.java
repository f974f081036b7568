package via.rider;

import androidx.hilt.work.HiltWorkerFactory;

import via.rider.account.data_manager.AccountManager;
import via.rider.common.monitoring.SentryConfigurator;
import via.rider.features.auth.AuthDelegate;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.authentication.jwt.data.network.JwtAuthenticator;
import via.rider.features.authentication.jwt.data.network.JwtRefreshInterceptor;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.map.main.MainMapManager;
import via.rider.features.payments.usecase.StripePaymentConfigurator;
import via.rider.features.polygons.DestinationPolygonsUseCase;
import via.rider.features.polygons.PolygonGeometry;
import via.rider.features.polygons.PolygonSelector;
import via.rider.features.service_area.usecase.GetCityServiceAreaUseCase;
import via.rider.features.subservices.repository.SubServiceRepository;
import via.rider.features.user_engagement.core.EngagementTracker;
import via.rider.features.user_engagement.in_app_messages.domain.InAppMessagesRegisterUseCase;
import via.rider.frontend.interceptors.HeadersInterceptor;
import via.rider.frontend.interceptors.SecurityHeadersInterceptor;
import via.rider.managers.BaseServerSettings;
import via.rider.repository.AuthErrorRepository;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.SunshineChatRepository;
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository;

/**
 * Static field setters for ViaRiderApplication. Each one is a plain assignment: there is no null
 * check and no ordering between setters, and a second call replaces the earlier value. Because
 * they write the fields directly from another class in the same package, those fields must stay
 * non-private, or this file stops compiling.
 */
public final class ViaRiderApplicationInjector implements dagger.b<ViaRiderApplication> {
    public static void setWorkerFactory(ViaRiderApplication instance, HiltWorkerFactory workerFactory) {
        instance.workerFactory = workerFactory;
    }

    /**
     * The parameter type is AccountManager, but the field is accountDataManager.
     */
    public static void setAccountDataManager(ViaRiderApplication instance, AccountManager accountDataManager) {
        instance.accountDataManager = accountDataManager;
    }

    public static void setAuthErrorRepository(ViaRiderApplication instance,
                                              AuthErrorRepository authErrorRepository) {
        instance.authErrorRepository = authErrorRepository;
    }

    public static void setCityServiceAreaUseCase(ViaRiderApplication instance,
                                                 GetCityServiceAreaUseCase cityServiceAreaUseCase) {
        instance.cityServiceAreaUseCase = cityServiceAreaUseCase;
    }

    /**
     * polygonsCache holds a DestinationPolygonsUseCase. polygonsRepository below holds a
     * PolygonSelector and polygonsFetcher holds a PolygonGeometry, so these are three distinct
     * types despite the similar names.
     */
    public static void setPolygonsCache(ViaRiderApplication instance,
                                        DestinationPolygonsUseCase polygonsCache) {
        instance.polygonsCache = polygonsCache;
    }

    public static void setPolygonsRepository(ViaRiderApplication instance, PolygonSelector polygonsRepository) {
        instance.polygonsRepository = polygonsRepository;
    }

    /**
     * Stores a HeadersInterceptor under the name authInterceptor.
     */
    public static void setAuthInterceptor(ViaRiderApplication instance, HeadersInterceptor interceptor) {
        instance.authInterceptor = interceptor;
    }

    /**
     * Writes heartbeatManager, a name that differs from the setter's.
     */
    public static void setHeartBeat(ViaRiderApplication instance, HeartBeatManager heartbeatManager) {
        instance.heartbeatManager = heartbeatManager;
    }

    public static void setInAppMessagesRegisterUseCase(ViaRiderApplication instance, InAppMessagesRegisterUseCase inAppMessagesRegisterUseCase) {
        instance.inAppMessagesRegisterUseCase = inAppMessagesRegisterUseCase;
    }

    /**
     * Writes the field engagementTracker.
     */
    public static void setUserEngagementCore(
            ViaRiderApplication instance, EngagementTracker engagementTracker) {
        instance.engagementTracker = engagementTracker;
    }

    /**
     * Stores the same StripePaymentConfigurator type that PaymentsUseCaseFactory provides.
     */
    public static void setPaymentsUseCase(ViaRiderApplication instance,
                                          StripePaymentConfigurator paymentsUseCase) {
        instance.paymentsUseCase = paymentsUseCase;
    }

    public static void setAuthenticationDomain(ViaRiderApplication instance,
                                               IsUserAuthenticatedUseCase authDomain) {
        instance.authDomain = authDomain;
    }

    /**
     * Writes jwtTokenManager from an IsUserJwtAuthenticatedUseCase.
     */
    public static void setJwtDomain(ViaRiderApplication instance,
                                    IsUserJwtAuthenticatedUseCase jwtTokenManager) {
        instance.jwtTokenManager = jwtTokenManager;
    }

    public static void setJwtAuthenticator(ViaRiderApplication instance, JwtAuthenticator jwtAuthenticator) {
        instance.jwtAuthenticator = jwtAuthenticator;
    }

    /**
     * Writes jwtRefreshInterceptor, although the setter name says network.
     */
    public static void setJwtNetwork(ViaRiderApplication instance, JwtRefreshInterceptor jwtRefreshInterceptor) {
        instance.jwtRefreshInterceptor = jwtRefreshInterceptor;
    }

    /**
     * Writes monitoringCollector from a SentryConfigurator.
     */
    public static void setMonitoring(ViaRiderApplication instance,
                                     SentryConfigurator monitoringCollector) {
        instance.monitoringCollector = monitoringCollector;
    }

    public static void setFeatureToggleRepository(ViaRiderApplication instance,
                                                  LocalFeatureToggleRepository featureToggleRepository) {
        instance.featureToggleRepository = featureToggleRepository;
    }

    public static void setRiderConfigurationRepository(ViaRiderApplication instance,
                                                       LocalRiderConfigurationRepository riderConfigurationRepository) {
        instance.riderConfigurationRepository = riderConfigurationRepository;
    }

    public static void setConsentStatusRepository(ViaRiderApplication instance,
                                                  RiderConsentStatusRepository consentStatusRepository) {
        instance.consentStatusRepository = consentStatusRepository;
    }

    public static void setMapMain(ViaRiderApplication instance, MainMapManager mapMainDelegate) {
        instance.mapMainDelegate = mapMainDelegate;
    }

    /**
     * Stores an OriginDestinationUserSelectionRepository in the field mapActivityViewModel.
     */
    public static void setMapActivityState(ViaRiderApplication instance,
                                           OriginDestinationUserSelectionRepository mapActivityViewModel) {
        instance.mapActivityViewModel = mapActivityViewModel;
    }

    public static void setPolygonsFetcher(ViaRiderApplication instance,
                                          PolygonGeometry polygonsFetcher) {
        instance.polygonsFetcher = polygonsFetcher;
    }

    public static void setSecurityHeadersInterceptor(ViaRiderApplication instance,
                                                     SecurityHeadersInterceptor securityHeadersInterceptor) {
        instance.securityHeadersInterceptor = securityHeadersInterceptor;
    }

    public static void setManagers(ViaRiderApplication instance,
                                   BaseServerSettings sessionManager) {
        // Writes sessionManager from a BaseServerSettings. The setter name is plural, but it sets
        // one field.
        instance.sessionManager = sessionManager;
    }

    public static void setSubServiceRepository(ViaRiderApplication instance,
                                               SubServiceRepository subServiceRepository) {
        instance.subServiceRepository = subServiceRepository;
    }

    public static void setSunshineChatRepository(ViaRiderApplication instance,
                                                 SunshineChatRepository sunshineChatRepository) {
        instance.sunshineChatRepository = sunshineChatRepository;
    }

    public static void setAuthDelegate(ViaRiderApplication instance,
                                       AuthDelegate authDelegate) {
        instance.authDelegate = authDelegate;
    }
}
