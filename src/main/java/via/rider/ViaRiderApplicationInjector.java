/*
 * Performs field injection on ViaRiderApplication. It holds one provider for each of 27
 * dependencies, and injectMembers resolves each one and writes it into a field of the application
 * through a static setter. The setters assign the target fields directly, so those fields must be
 * visible from package via.rider and must not be final. Assignments happen in the order the calls
 * are listed. A provider that throws partway leaves the earlier fields set and the later ones at
 * their previous values. Calling injectMembers again replaces every field with freshly resolved
 * values.
 */
package via.rider;

import androidx.hilt.work.HiltWorkerFactory;

import javax.inject.Provider;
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
import via.rider.features.user_engagement.core.UserEngagementCore;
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

public final class ViaRiderApplicationInjector implements dagger.MembersInjector<ViaRiderApplication> {
    private final Provider<HiltWorkerFactory> workerFactoryProvider;
    private final Provider<AccountManager> accountDataManagerProvider;
    private final Provider<AuthErrorRepository> authErrorRepositoryProvider;
    private final Provider<GetCityServiceAreaUseCase> cityServiceAreaUseCaseProvider;
    private final Provider<DestinationPolygonsUseCase> polygonsCacheProvider;
    private final Provider<PolygonSelector> polygonsRepositoryProvider;
    private final Provider<HeadersInterceptor> interceptorProvider;
    private final Provider<HeartBeatManager> heartbeatManagerProvider;
    private final Provider<InAppMessagesRegisterUseCase> inAppMessagesRegisterUseCaseProvider;
    private final Provider<UserEngagementCore> engagementTrackerProvider;
    private final Provider<StripePaymentConfigurator> paymentsUseCaseProvider;
    private final Provider<IsUserAuthenticatedUseCase> authDomainProvider;
    private final Provider<IsUserJwtAuthenticatedUseCase> jwtTokenManagerProvider;
    private final Provider<JwtAuthenticator> jwtAuthenticatorProvider;
    private final Provider<JwtRefreshInterceptor> jwtRefreshInterceptorProvider;
    private final Provider<SentryConfigurator> monitoringCollectorProvider;
    private final Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider;
    private final Provider<LocalRiderConfigurationRepository> riderConfigurationRepositoryProvider;
    private final Provider<RiderConsentStatusRepository> consentStatusRepositoryProvider;
    private final Provider<MainMapManager> mapMainDelegateProvider;
    private final Provider<OriginDestinationUserSelectionRepository> mapActivityViewModelProvider;
    private final Provider<PolygonGeometry> polygonsFetcherProvider;
    private final Provider<SecurityHeadersInterceptor> securityHeadersInterceptorProvider;
    private final Provider<BaseServerSettings> sessionManagerProvider;
    private final Provider<SubServiceRepository> subServiceRepositoryProvider;
    private final Provider<SunshineChatRepository> sunshineChatRepositoryProvider;
    private final Provider<AuthDelegate> authDelegateProvider;

    /**
     * Only stores the 27 providers and calls none of them, so building the injector resolves no
     * dependency. Every provider has a different type argument, so swapping two constructor
     * arguments fails to compile.
     */
    public ViaRiderApplicationInjector(Provider<HiltWorkerFactory> workerFactoryProvider, Provider<AccountManager> accountDataManagerProvider, Provider<AuthErrorRepository> authErrorRepositoryProvider, Provider<GetCityServiceAreaUseCase> cityServiceAreaUseCaseProvider, Provider<DestinationPolygonsUseCase> polygonsCacheProvider, Provider<PolygonSelector> polygonsRepositoryProvider, Provider<HeadersInterceptor> interceptorProvider, Provider<HeartBeatManager> heartbeatManagerProvider, Provider<InAppMessagesRegisterUseCase> inAppMessagesRegisterUseCaseProvider, Provider<UserEngagementCore> engagementTrackerProvider, Provider<StripePaymentConfigurator> paymentsUseCaseProvider, Provider<IsUserAuthenticatedUseCase> authDomainProvider, Provider<IsUserJwtAuthenticatedUseCase> jwtTokenManagerProvider, Provider<JwtAuthenticator> jwtAuthenticatorProvider, Provider<JwtRefreshInterceptor> jwtRefreshInterceptorProvider, Provider<SentryConfigurator> monitoringCollectorProvider, Provider<LocalFeatureToggleRepository> featureToggleRepositoryProvider, Provider<LocalRiderConfigurationRepository> riderConfigurationRepositoryProvider, Provider<RiderConsentStatusRepository> consentStatusRepositoryProvider, Provider<MainMapManager> mapMainDelegateProvider, Provider<OriginDestinationUserSelectionRepository> mapActivityViewModelProvider, Provider<PolygonGeometry> polygonsFetcherProvider, Provider<SecurityHeadersInterceptor> securityHeadersInterceptorProvider, Provider<BaseServerSettings> sessionManagerProvider, Provider<SubServiceRepository> subServiceRepositoryProvider, Provider<SunshineChatRepository> sunshineChatRepositoryProvider, Provider<AuthDelegate> authDelegateProvider) {
        this.workerFactoryProvider = workerFactoryProvider;
        this.accountDataManagerProvider = accountDataManagerProvider;
        this.authErrorRepositoryProvider = authErrorRepositoryProvider;
        this.cityServiceAreaUseCaseProvider = cityServiceAreaUseCaseProvider;
        this.polygonsCacheProvider = polygonsCacheProvider;
        this.polygonsRepositoryProvider = polygonsRepositoryProvider;
        this.interceptorProvider = interceptorProvider;
        this.heartbeatManagerProvider = heartbeatManagerProvider;
        this.inAppMessagesRegisterUseCaseProvider = inAppMessagesRegisterUseCaseProvider;
        this.engagementTrackerProvider = engagementTrackerProvider;
        this.paymentsUseCaseProvider = paymentsUseCaseProvider;
        this.authDomainProvider = authDomainProvider;
        this.jwtTokenManagerProvider = jwtTokenManagerProvider;
        this.jwtAuthenticatorProvider = jwtAuthenticatorProvider;
        this.jwtRefreshInterceptorProvider = jwtRefreshInterceptorProvider;
        this.monitoringCollectorProvider = monitoringCollectorProvider;
        this.featureToggleRepositoryProvider = featureToggleRepositoryProvider;
        this.riderConfigurationRepositoryProvider = riderConfigurationRepositoryProvider;
        this.consentStatusRepositoryProvider = consentStatusRepositoryProvider;
        this.mapMainDelegateProvider = mapMainDelegateProvider;
        this.mapActivityViewModelProvider = mapActivityViewModelProvider;
        this.polygonsFetcherProvider = polygonsFetcherProvider;
        this.securityHeadersInterceptorProvider = securityHeadersInterceptorProvider;
        this.sessionManagerProvider = sessionManagerProvider;
        this.subServiceRepositoryProvider = subServiceRepositoryProvider;
        this.sunshineChatRepositoryProvider = sunshineChatRepositoryProvider;
        this.authDelegateProvider = authDelegateProvider;
    }

    @Override
    public void injectMembers(ViaRiderApplication instance) {
        // Each provider is called once per injection, in this fixed order. If one throws, the
        // fields above stay set and the fields below keep whatever they held before, which is null
        // on a first injection.
        setWorkerFactory(instance, workerFactoryProvider.get());
        setAccountDataManager(instance, accountDataManagerProvider.get());
        setAuthErrorRepository(instance, authErrorRepositoryProvider.get());
        setCityServiceAreaUseCase(instance, cityServiceAreaUseCaseProvider.get());
        setPolygonsCache(instance, polygonsCacheProvider.get());
        setPolygonsRepository(instance, polygonsRepositoryProvider.get());
        setAuthInterceptor(instance, interceptorProvider.get());
        setHeartBeat(instance, heartbeatManagerProvider.get());
        setInAppMessagesRegisterUseCase(instance, inAppMessagesRegisterUseCaseProvider.get());
        setUserEngagementCore(instance, engagementTrackerProvider.get());
        setPaymentsUseCase(instance, paymentsUseCaseProvider.get());
        setAuthenticationDomain(instance, authDomainProvider.get());
        setJwtDomain(instance, jwtTokenManagerProvider.get());
        setJwtAuthenticator(instance, jwtAuthenticatorProvider.get());
        setJwtNetwork(instance, jwtRefreshInterceptorProvider.get());
        setMonitoring(instance, monitoringCollectorProvider.get());
        setFeatureToggleRepository(instance, featureToggleRepositoryProvider.get());
        setRiderConfigurationRepository(instance, riderConfigurationRepositoryProvider.get());
        setConsentStatusRepository(instance, consentStatusRepositoryProvider.get());
        setMapMain(instance, mapMainDelegateProvider.get());
        setMapActivityState(instance, mapActivityViewModelProvider.get());
        setPolygonsFetcher(instance, polygonsFetcherProvider.get());
        setSecurityHeadersInterceptor(instance, securityHeadersInterceptorProvider.get());
        setManagers(instance, sessionManagerProvider.get());
        setSubServiceRepository(instance, subServiceRepositoryProvider.get());
        setSunshineChatRepository(instance, sunshineChatRepositoryProvider.get());
        // The last assignment, so code inside the application that reads these fields before
        // injectMembers returns can see some of them unset.
        setAuthDelegate(instance, authDelegateProvider.get());
    }

    /**
     * A plain assignment with no check; whatever value is passed, null included, is stored as is,
     * and the same holds for every setter below.
     */
    public static void setWorkerFactory(ViaRiderApplication instance, HiltWorkerFactory workerFactory) {
        instance.workerFactory = workerFactory;
    }

    /**
     * The setter, parameter and field all say account data manager, while the stored type is
     * AccountManager.
     */
    public static void setAccountDataManager(ViaRiderApplication instance, AccountManager accountDataManager) {
        instance.accountDataManager = accountDataManager;
    }

    public static void setAuthErrorRepository(ViaRiderApplication instance,
                                              AuthErrorRepository authErrorRepository) {
        // Stores the AuthErrorRepository under a field of the same name; this is one of the few
        // setters here whose names all agree with the type.
        instance.authErrorRepository = authErrorRepository;
    }

    public static void setCityServiceAreaUseCase(ViaRiderApplication instance,
                                                 GetCityServiceAreaUseCase cityServiceAreaUseCase) {
        // The setter and field drop the Get prefix of the GetCityServiceAreaUseCase type.
        instance.cityServiceAreaUseCase = cityServiceAreaUseCase;
    }

    public static void setPolygonsCache(ViaRiderApplication instance,
                                        DestinationPolygonsUseCase polygonsCache) {
        // The field and setter say polygons cache, but the stored type is
        // DestinationPolygonsUseCase.
        instance.polygonsCache = polygonsCache;
    }

    public static void setPolygonsRepository(ViaRiderApplication instance, PolygonSelector polygonsRepository) {
        // The field polygonsRepository holds a PolygonSelector; go by the type, not the name.
        instance.polygonsRepository = polygonsRepository;
    }

    public static void setAuthInterceptor(ViaRiderApplication instance, HeadersInterceptor interceptor) {
        // The setter and field say auth interceptor, the parameter says interceptor, and the type
        // is HeadersInterceptor, which is the same type OkHttpClientFactory takes.
        instance.authInterceptor = interceptor;
    }

    public static void setHeartBeat(ViaRiderApplication instance, HeartBeatManager heartbeatManager) {
        // setHeartBeat writes the heartbeatManager field with the type that
        // HeartBeatUseCaseFactory builds.
        instance.heartbeatManager = heartbeatManager;
    }

    public static void setInAppMessagesRegisterUseCase(ViaRiderApplication instance, InAppMessagesRegisterUseCase inAppMessagesRegisterUseCase) {
        instance.inAppMessagesRegisterUseCase = inAppMessagesRegisterUseCase;
    }

    public static void setUserEngagementCore(
            ViaRiderApplication instance, UserEngagementCore engagementTracker) {
        // The setter says user engagement core while the field is named engagementTracker; the
        // type is UserEngagementCore.
        instance.engagementTracker = engagementTracker;
    }

    public static void setPaymentsUseCase(ViaRiderApplication instance,
                                          StripePaymentConfigurator paymentsUseCase) {
        // Stores a StripePaymentConfigurator, the type PaymentsUseCaseFactory builds, in a field
        // named paymentsUseCase.
        instance.paymentsUseCase = paymentsUseCase;
    }

    public static void setAuthenticationDomain(ViaRiderApplication instance,
                                               IsUserAuthenticatedUseCase authDomain) {
        // The setter says authentication domain, and the value is an IsUserAuthenticatedUseCase
        // stored as authDomain.
        instance.authDomain = authDomain;
    }

    public static void setJwtDomain(ViaRiderApplication instance,
                                    IsUserJwtAuthenticatedUseCase jwtTokenManager) {
        // setJwtDomain stores an IsUserJwtAuthenticatedUseCase in jwtTokenManager, so one value
        // goes by three different names.
        instance.jwtTokenManager = jwtTokenManager;
    }

    public static void setJwtAuthenticator(ViaRiderApplication instance, JwtAuthenticator jwtAuthenticator) {
        // The same JwtAuthenticator type that OkHttpClientFactory passes to the module when
        // building the client.
        instance.jwtAuthenticator = jwtAuthenticator;
    }

    public static void setJwtNetwork(ViaRiderApplication instance, JwtRefreshInterceptor jwtRefreshInterceptor) {
        // setJwtNetwork fills jwtRefreshInterceptor; here the field name, not the setter name,
        // matches the JwtRefreshInterceptor type.
        instance.jwtRefreshInterceptor = jwtRefreshInterceptor;
    }

    public static void setMonitoring(ViaRiderApplication instance,
                                     SentryConfigurator monitoringCollector) {
        // setMonitoring stores a SentryConfigurator in the monitoringCollector field.
        instance.monitoringCollector = monitoringCollector;
    }

    public static void setFeatureToggleRepository(ViaRiderApplication instance,
                                                  LocalFeatureToggleRepository featureToggleRepository) {
        instance.featureToggleRepository = featureToggleRepository;
    }

    public static void setRiderConfigurationRepository(ViaRiderApplication instance,
                                                       LocalRiderConfigurationRepository riderConfigurationRepository) {
        // Stores the LocalRiderConfigurationRepository, a type that several factories in this
        // package also take as input.
        instance.riderConfigurationRepository = riderConfigurationRepository;
    }

    public static void setConsentStatusRepository(ViaRiderApplication instance,
                                                  RiderConsentStatusRepository consentStatusRepository) {
        instance.consentStatusRepository = consentStatusRepository;
    }

    public static void setMapMain(ViaRiderApplication instance, MainMapManager mapMainDelegate) {
        // setMapMain stores a MainMapManager in the mapMainDelegate field.
        instance.mapMainDelegate = mapMainDelegate;
    }

    public static void setMapActivityState(ViaRiderApplication instance,
                                           OriginDestinationUserSelectionRepository mapActivityViewModel) {
        // setMapActivityState stores an OriginDestinationUserSelectionRepository in a field named
        // mapActivityViewModel; go by the type when tracing its use.
        instance.mapActivityViewModel = mapActivityViewModel;
    }

    public static void setPolygonsFetcher(ViaRiderApplication instance,
                                          PolygonGeometry polygonsFetcher) {
        // The field polygonsFetcher holds a PolygonGeometry.
        instance.polygonsFetcher = polygonsFetcher;
    }

    public static void setSecurityHeadersInterceptor(ViaRiderApplication instance,
                                                     SecurityHeadersInterceptor securityHeadersInterceptor) {
        // The SecurityHeadersInterceptor type is also one of the inputs of OkHttpClientFactory.
        instance.securityHeadersInterceptor = securityHeadersInterceptor;
    }

    public static void setManagers(ViaRiderApplication instance,
                                   BaseServerSettings sessionManager) {
        // setManagers stores a BaseServerSettings in sessionManager, the same name and type
        // pairing that RetrofitFactory uses.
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
        // Called last in injectMembers, so authDelegate is the final field to be filled.
        instance.authDelegate = authDelegate;
    }
}
