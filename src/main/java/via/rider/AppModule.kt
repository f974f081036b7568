/*
 * Tells the Hilt singleton graph how to build the app-wide objects. It binds interfaces to their
 * implementations, hands out process singletons that other classes keep through getInstance, opens
 * the preference stores, and supplies the named strings that make up the request User-Agent.
 * Scoping comes from two places: methods marked @Singleton build one object for the component, and
 * the rest run again on each injection unless what they return is itself shared. Values flow
 * between providers: the "splash_prefs" store and Gson feed three caches, FeatureTogglesCache
 * feeds LocalFeatureToggleRepository, and CityDataCache feeds CityManager and, through it, the
 * city and configuration repositories. Several providers cast the context to ViaRiderApplication,
 * so they need the app's Application class to be that type.
 */
package via.rider

import via.rider.features.tenant.TenantRepository
import via.rider.features.tenant.TenantIdProvider
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.google.gson.Gson
import com.pelvevan.design_system.DesignSystemTheme
import com.pelvevan.design_system.ViaColors
import okhttp3.OkHttp
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.account.AccountRepository
import via.rider.account.data_manager.AccountManager
import via.rider.account.data_manager.AccountManagerImpl
import via.rider.activities.searchingfordriver.usecase.SearchingForDriverUseCase
import via.rider.analytics.AnalyticsEventFactory
import via.rider.background.manager.AppForegroundMonitor
import via.rider.common.PersonNameFormatter
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer
import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory
import via.rider.components.components.homescreen_passengers.HomePassengersChipRepository
import via.rider.eventbus.BusProvider
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase
import via.rider.features.authentication.AuthenticationSecurityClient
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.authentication.login.domain.DialogManagerProvider as LoginDialogManagerProvider
import via.rider.features.authentication.login.domain.SmsConsentProvider
import via.rider.features.cancellation.mapper.CancelButtonMapper
import via.rider.features.cancellation.use_case.CancellationReasonsGate
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider
import via.rider.features.city.CityManager
import via.rider.features.city.CityManagerImpl
import via.rider.features.city.RemoteCityRepository
import via.rider.features.common.repository.CommonDataRepository
import via.rider.features.common.repository.CommonRepositoryAccountImpl
import via.rider.features.common.repository.RemoteRiderConfigurationRepository
import via.rider.features.common.repository.CityRepository
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.heartbeat.HeartBeatInfoRepositoryImpl
import via.rider.features.heartbeat.HeartBeatInfoUseCase
import via.rider.features.heartbeat.HeartBeatManager
import via.rider.features.heartbeat.HeartBeatManagerImpl
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.mapper.HeartBeatInfoMapper
import via.rider.features.heartbeat.network.HeartBeatApi
import via.rider.features.history.GetHistoryEventLogoInfoUseCase
import via.rider.features.home_search_screen.usecase.ObserveManualSelectionAddressNeededUseCase
import via.rider.features.msp.usecase.LoadManualSelectionPolygonListStateUseCase
import via.rider.features.navigation_drawer.NavDrawerManager
import via.rider.features.notifications.NotificationChannelsLegacy
import via.rider.features.notifications.NotificationPermissionChecker
import via.rider.features.notifications.NotificationsManager
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegateImpl
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.passengers_and_luggage.network.PassengersAndLuggageApi
import via.rider.features.passengers_and_luggage.usecase.DefaultPassengersAndLuggageUseCase
import via.rider.features.passengers_and_luggage.usecase.GetPassengersAndLuggageUseCase
import via.rider.features.payments.usecase.StripePaymentConfigurator
import via.rider.features.recaptcha.RecaptchaAuthenticationSecurityClient
import via.rider.features.recaptcha.RecaptchaClientProvider
import via.rider.features.recaptcha.RecaptchaClientProviderImpl
import via.rider.features.recaptcha.RecaptchaKeyProvider
import via.rider.features.recaptcha.RecaptchaTokenExecutor
import via.rider.features.recaptcha.RecaptchaTokenExecutorImpl
import via.rider.features.service_area.repo.manual_selection.ManualSelectionOptionsRepositoryProvider
import via.rider.features.service_area.repo.manual_selection.ManualSelectionWhitelistsRepository
import via.rider.features.service_area.mapper.ServiceAreaResponseMapper
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl
import via.rider.features.service_area.module.ServiceAreaUseCaseProvider
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.features.splash.usecase.RemoteShareConfigurationsRepository
import via.rider.features.splash.usecase.RemoteShareConfigurationsRepositoryImpl
import via.rider.features.splash.usecase.cache.CityDataCache
import via.rider.features.splash.usecase.cache.FeatureTogglesCache
import via.rider.features.splash.usecase.cache.RiderConfigurationCache
import via.rider.features.web_verification.repository.WebVerificationRepository
import via.rider.features.web_verification.repository.WebVerificationRepositoryProvider
import via.rider.features.zoom_button.MarkerSizeCalculator
import via.rider.features.user_engagement.analytics.AnalyticsSession
import via.rider.features.van_route.VanRouteController
import via.rider.features.van_route.VanRouteRepositoryImpl
import via.rider.frontend.interceptors.RequestHeaderAnalyticsHandler
import via.rider.frontend.network.LegacyNetworkingDI
import via.rider.frontend.network.manager.UserAgentBuilder
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.managers.BaseServerSettings
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.AddressHistoryRepository
import via.rider.repository.AnalyticsRepository
import via.rider.repository.IsInLogoutFlowRepository
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.LoginEmailRepository
import via.rider.repository.NewViaPassRepository
import via.rider.repository.NotesRepository
import via.rider.repository.PlusOneTypeRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.ProposalsRepository
import via.rider.repository.RideDetailsRepository
import via.rider.repository.RideInfoRepository
import via.rider.repository.RideProposalRepository
import via.rider.repository.RideRepository
import via.rider.repository.RideScheduleRepository
import via.rider.repository.ShareConfigurationRepository
import via.rider.repository.TravelReasonRepository
import via.rider.repository.UserPhotoRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.util.ClientUtil
import via.rider.util.LocationHelper
import via.rider.util.ViaLocationProvider
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.features.map.main.MainMapManager
import via.rider.features.map.main.MapMainState
import via.rider.features.upcomingrides.entities.UpcomingRidesInvalidateTickerUseCase

@Suppress("TooManyFunctions")
@Module
@InstallIn(SingletonComponent::class)
class AppModule {

    /**
     * Exposes the injected MainMapManager under its MapMainState type without building anything.
     * Whether callers share one object therefore depends on how MainMapManager itself is bound,
     * not on this unscoped method.
     */
    @Provides
    fun provideMapMainState(mainMapManager: MainMapManager): MapMainState = mainMapManager

    /**
     * Unscoped and built directly, so each injection point gets its own ticker and no ticker state
     * is shared between them.
     */
    @Provides
    fun provideUpcomingRidesInvalidateTicker(): UpcomingRidesInvalidateTickerUseCase = UpcomingRidesInvalidateTickerUseCase()

    /**
     * One cache per process, read from the same "splash_prefs" store and Gson that CityDataCache
     * and RiderConfigurationCache use. LocalFeatureToggleRepository is built on top of this single
     * instance.
     */
    @Provides
    @Singleton
    fun provideFeatureTogglesCache(
        @Named("splash_prefs") sharedPreferences: SharedPreferences,
        gson: Gson,
    ): FeatureTogglesCache {
        // The Gson passed in is the @Singleton one from provideGson.
        return FeatureTogglesCache(sharedPreferences, gson)
    }

    /**
     * Unscoped, so each injection asks the factory again for the encrypted store with this name.
     * The factory itself is the singleton from provideEncryptedSharedPrefsFactory. The string
     * picks the store, so editing it points readers at a different store.
     */
    @Provides
    @Named("fcm_token_saved_prefs")
    fun provideFcmTokenSavedPrefs(
        encryptedSharedPrefsFactory: EncryptedSharedPreferencesFactory,
    ): SharedPreferences =
        encryptedSharedPrefsFactory.getEncryptedPreferences(
            "GET_IS_FCM_TOKEN_SAVED_IN_SERVER_SHARED_PREFS_NAME",
        )

    /**
     * Works like the FCM-token store above: an unscoped lookup, through the singleton factory, of
     * the encrypted store with this name.
     */
    @Provides
    @Named("flexity_reader_config_prefs")
    fun provideFlexityReaderConfigPrefs(
        encryptedSharedPrefsFactory: EncryptedSharedPreferencesFactory,
    ): SharedPreferences =
        encryptedSharedPrefsFactory.getEncryptedPreferences(
            "via.rider.repository.RIDER_FLEXITY_READER_CONFIGURATION_PREFS",
        )

    /**
     * One monitor per process; HeartBeatManager receives this same instance as its
     * backgroundManager.
     */
    @Provides
    @Singleton
    fun provideBackgroundManager(): AppForegroundMonitor = AppForegroundMonitor()

    /**
     * Injected under the "kotlin_object_mapper" name. registerKotlinModule lets Jackson build
     * Kotlin classes through their constructors. With FAIL_ON_UNKNOWN_PROPERTIES disabled, a JSON
     * field that has no matching property is skipped instead of throwing, so a payload with one
     * extra field still parses.
     */
    @Provides
    @Singleton
    @Named("kotlin_object_mapper")
    fun provideObjectMapper(): ObjectMapper = ObjectMapper()
        .registerKotlinModule()
        .registerModule(SimpleModule())
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)

    /**
     * Built from the application context, which outlives any screen, and the injected
     * CancelButtonMapper. A new CancelButtonLabelProvider is made for each injection.
     */
    @Provides
    fun provideCancellationUseCase(
        @ApplicationContext appContext: Context,
        mapper: CancelButtonMapper,
    ): CancelButtonLabelProvider = CancelButtonLabelProvider(appContext, mapper)

    /**
     * Builds a CommonRepositoryAccountImpl and returns it as a CityRepository. The next method
     * builds a separate instance of the same class for RemoteCityRepository, so the two interfaces
     * never receive the same object. Any state kept inside one is not seen through the other.
     */
    @Provides
    fun provideCommonRepository(
        accountRepository: AccountRepository,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
        cityManager: CityManager,
        clientUtil: ClientUtil,
    ): CityRepository = CommonRepositoryAccountImpl(
        accountRepository,
        isUserJwtAuthenticatedUseCase,
        cityManager,
        clientUtil,
    )

    /**
     * Same constructor arguments as provideCommonRepository, but a distinct
     * CommonRepositoryAccountImpl instance, typed as RemoteCityRepository.
     */
    @Provides
    fun provideRemoteCityRepository(
        accountRepository: AccountRepository,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
        cityManager: CityManager,
        clientUtil: ClientUtil,
    ): RemoteCityRepository = CommonRepositoryAccountImpl(
        accountRepository,
        isUserJwtAuthenticatedUseCase,
        cityManager,
        clientUtil,
    )

    /**
     * Dagger builds the Impl from its own binding, and this method only re-types it as the
     * interface. Scoping therefore follows the Impl's binding.
     */
    @Provides
    fun provideRemoteShareConfigurationsRepository(
        impl: RemoteShareConfigurationsRepositoryImpl,
    ): RemoteShareConfigurationsRepository = impl

    /** The app's one polygon state, the instance code outside injection also reads. */
    @Provides
    fun providePolygonsUpdateDelegate(): PolygonsUpdateDelegate = PolygonsUpdateDelegateImpl.provide()

    /**
     * The mapper comes from ServiceAreaUseCaseProvider.provide(). Whether every caller shares one
     * mapper is decided there, not by this unscoped method.
     */
    @Provides
    fun provideServiceAreaResponseMapper(): ServiceAreaResponseMapper = ServiceAreaUseCaseProvider.provide()

    /**
     * Builds the default passengers-and-luggage use case from the context, the singleton feature
     * toggle repository and the deeplink repository. provideGetPassengersAndLuggageUseCase then
     * wraps it.
     */
    @Provides
    fun provideGetDefaultPassengersAndLuggageUseCase(
        @ApplicationContext context: Context,
        featureToggleRepository: LocalFeatureToggleRepository,
        deeplinkRepository: DeeplinkRepository,
    ): DefaultPassengersAndLuggageUseCase = DefaultPassengersAndLuggageUseCase(
        context, featureToggleRepository, deeplinkRepository,
    )

    /**
     * Wraps the injected GetProposalOptionUseCase; a new instance is made for each injection.
     */
    @Provides
    fun provideGetHistoryEventLogoInfoUseCase(getProposalOptionUseCase: GetProposalOptionUseCase): GetHistoryEventLogoInfoUseCase =
        GetHistoryEventLogoInfoUseCase(getProposalOptionUseCase)

    /**
     * The return type is inferred, so the binding key is PersonNameFormatter even though the
     * method name says otherwise. The Resources come from provideResources, that is, the
     * application's localizedResources.
     */
    @Provides
    fun provideResourceProvider(
        viaRiderResources: Resources,
        localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    ) = PersonNameFormatter(viaRiderResources, localRiderConfigurationRepository)

    /**
     * Combines the toggles, the default use case, the heartbeat info and the remote API. The
     * HeartbeatInfoRepository it gets resolves, through provideHeartBeatInfoRepository, to the
     * single HeartBeatInfoRepositoryImpl.
     */
    @Provides
    fun provideGetPassengersAndLuggageUseCase(
        featureToggleRepository: LocalFeatureToggleRepository,
        getDefaultPassengersAndLuggageUseCase: DefaultPassengersAndLuggageUseCase,
        heartbeatInfoRepository: HeartbeatInfoRepository,
        passengersAndLuggageApi: PassengersAndLuggageApi,
    ): GetPassengersAndLuggageUseCase = GetPassengersAndLuggageUseCase(
        featureToggleRepository,
        getDefaultPassengersAndLuggageUseCase,
        heartbeatInfoRepository,
        passengersAndLuggageApi,
    )

    /**
     * One Gson shared by FeatureTogglesCache, CityDataCache and RiderConfigurationCache.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * One manager per process. Its HeartbeatInfoRepository is the same singleton impl that
     * GetPassengersAndLuggageUseCase and HeartBeatInfoUseCase read. Its AppForegroundMonitor is
     * the singleton from provideBackgroundManager.
     */
    @Provides
    @Singleton
    fun provideHeartBeatManager(
        accountManager: AccountManager,
        heartbeatInfoRepository: HeartbeatInfoRepository,
        backgroundManager: AppForegroundMonitor,
        locationProvider: ViaLocationProvider,
        heartbeatResponseMapper: HeartBeatInfoMapper,
        heartBeatApi: HeartBeatApi,
    ): HeartBeatManager = HeartBeatManagerImpl(
        accountManager,
        heartbeatInfoRepository,
        backgroundManager,
        locationProvider,
        heartbeatResponseMapper,
        heartBeatApi,
    )

    @Provides
    fun provideHeartBeatInfoRepository(
        repo: HeartBeatInfoRepositoryImpl,
    ): HeartbeatInfoRepository = repo

    /**
     * Built from the application context and the local rider configuration; a new configurator is
     * made for each injection.
     */
    @Provides
    fun providePaymentsUseCase(
        @ApplicationContext context: Context,
        localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    ): StripePaymentConfigurator = StripePaymentConfigurator(context, localRiderConfigurationRepository)

    /**
     * Reads its gate from the local rider configuration; unscoped.
     */
    @Provides
    fun provideCancellationReasonUseCase(
        localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    ): CancellationReasonsGate = CancellationReasonsGate(localRiderConfigurationRepository)

    /**
     * The ViaRiderApplication comes from provideViaRiderApplication's cast. The whitelist
     * repository comes from ManualSelectionOptionsRepositoryProvider.getInstance.
     */
    @Provides
    fun provideLoadManualSelectionPolygonListStateUseCase(
        application: ViaRiderApplication,
        observeManualSelectionAddressNeededUseCase: ObserveManualSelectionAddressNeededUseCase,
        manualSelectionOptionsRepository: ManualSelectionWhitelistsRepository,
        legacyNetworkingDI: LegacyNetworkingDI,
    ): LoadManualSelectionPolygonListStateUseCase =
        LoadManualSelectionPolygonListStateUseCase(
            application,
            observeManualSelectionAddressNeededUseCase,
            manualSelectionOptionsRepository,
            legacyNetworkingDI,
        )

    /**
     * A new LoginEmailRepository is made for each injection, on the application context.
     */
    @Provides
    fun provideLoginEmailRepository(@ApplicationContext appContext: Context): LoginEmailRepository =
        LoginEmailRepository(appContext)

    /**
     * Returns the instance kept by IsInLogoutFlowRepository.getInstance, so all injections share
     * whatever that holder returns.
     */
    @Provides
    fun provideIsInLogoutFlowRepository(@ApplicationContext appContext: Context): IsInLogoutFlowRepository =
        IsInLogoutFlowRepository.getInstance(appContext)

    @Provides
    fun provideManualSelectionOptionsRepository(application: Application): ManualSelectionWhitelistsRepository =
        ManualSelectionOptionsRepositoryProvider.getInstance(application)

    /**
     * The return type is inferred as MarkerSizeCalculator, which is the key callers inject.
     */
    @Provides
    fun provideZoomButtonController(@ApplicationContext context: Context) = MarkerSizeCalculator(context)

    /**
     * One drawer manager per process, so every screen that injects it talks to the same object.
     */
    @Provides
    @Singleton
    fun provideNavDrawerManager(): NavDrawerManager = NavDrawerManager()

    /**
     * A new repository is made for each injection, on the application context.
     */
    @Provides
    fun provideNewViaPassRepository(@ApplicationContext appContext: Context): NewViaPassRepository =
        NewViaPassRepository(appContext)

    /**
     * One NotesRepository for the process, so notes set through one injection are visible through
     * every other.
     */
    @Provides
    @Singleton
    fun provideNotesRepository(): NotesRepository = NotesRepository()

    /**
     * Chooses the implementation by OS level. On API 33 (TIRAMISU, where posting notifications
     * needs a runtime permission) and above it is NotificationPermissionChecker; for example, a
     * device on API 31 gets NotificationChannelsLegacy. Both wrap NotificationManagerCompat for
     * the same context.
     */
    @Provides
    fun provideNotificationHelper(@ApplicationContext context: Context): NotificationsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        NotificationPermissionChecker(NotificationManagerCompat.from(context))
    } else {
        NotificationChannelsLegacy(NotificationManagerCompat.from(context))
    }

    /**
     * getSystemService(Class) may return null. error() then throws IllegalStateException with the
     * class in the message, so injection fails at once instead of passing a null along.
     */
    @Provides
    fun provideNotificationManager(@ApplicationContext context: Context): NotificationManager =
        context.getSystemService(NotificationManager::class.java) ?: error(
            "${NotificationManager::class.java} not found!",
        )

    /**
     * The version constant of the linked OkHttp library, used as one part of UserAgentBuilder.
     */
    @Provides
    @Named("okhttp_version")
    fun provideOkHttpVersion(): String = OkHttp.VERSION

    /**
     * One factory per process. Every encrypted store in this module (FCM token, flexity config,
     * encrypted splash) is opened through it.
     */
    @Provides
    @Singleton
    fun provideEncryptedSharedPrefsFactory(application: Application): EncryptedSharedPreferencesFactory {
        return EncryptedSharedPreferencesFactory(application)
    }

    /**
     * A new repository is made for each injection, on the application context.
     */
    @Provides
    fun providePlusOneTypeRepository(@ApplicationContext context: Context): PlusOneTypeRepository =
        PlusOneTypeRepository(context)

    @Provides
    fun provideMapActivityRepository(repo: OriginDestinationSelectionRepository): OriginDestinationUserSelectionRepository =
        repo

    /**
     * Returns the shared instance from PreschedulingTimeslotsRepository.getInstance.
     */
    @Provides
    fun providePreschedulingTimeslotsRepository(): PreschedulingTimeslotsRepository =
        PreschedulingTimeslotsRepository.getInstance()

    /**
     * The single selection repository behind both OriginDestinationSelectionRepository and
     * OriginDestinationUserSelectionRepository.
     */
    @Provides
    @Singleton
    fun provideMapActivityRepositoryImpl(): OriginDestinationSelectionRepository = OriginDestinationSelectionRepository()

    /**
     * Hands out the proposalsRepository kept in RepositoriesContainer's instance. Injected code
     * and code that reads the container directly use the same object.
     */
    @Provides
    fun provideProposalsRepository(): ProposalsRepository =
        RepositoriesContainer.getInstance().proposalsRepository

    /**
     * A new handler is made for each injection.
     */
    @Provides
    fun provideRequestInterceptors(): RequestHeaderAnalyticsHandler = RequestHeaderAnalyticsHandler()

    /**
     * dagger.Lazy delays building AnalyticsTracker until get() is first called. Later get() calls
     * on the same Lazy return that same tracker.
     */
    @Provides
    fun provideRecaptchaClientProvider(
        analyticsTracker: dagger.Lazy<AnalyticsTracker>,
    ): RecaptchaClientProvider = RecaptchaClientProviderImpl(analyticsTracker)

    /**
     * A new repository is made for each injection, on the application context.
     */
    @Provides
    fun provideAddressHistoryRepository(@ApplicationContext appContext: Context): AddressHistoryRepository =
        AddressHistoryRepository(appContext)

    /**
     * A new executor is made for each injection; it has no dependencies.
     */
    @Provides
    fun provideRecaptchaTokenExecutor(): RecaptchaTokenExecutor = RecaptchaTokenExecutorImpl()

    /**
     * A new repository is made for each injection, on the application context.
     */
    @Provides
    fun provideAnalyticsRepository(@ApplicationContext context: Context): AnalyticsRepository =
        AnalyticsRepository(context)

    @Provides
    fun provideCommonRepositoryDevice(
        @ApplicationContext context: Context,
        cityManager: CityManager,
        accountRepository: AccountRepository,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    ): CommonDataRepository = CommonDataRepository(
        accountRepository,
        isUserJwtAuthenticatedUseCase,
        cityManager,
        ClientUtil(context),
    )

    /**
     * The running device's API level as text, for example "34" on API 34. It feeds
     * UserAgentBuilder under "sdk_version".
     */
    @Provides
    @Named("sdk_version")
    fun provideSdkVersion(): String = android.os.Build.VERSION.SDK_INT.toString()

    /**
     * The cast needs the application context to be a ViaRiderApplication, or injection throws
     * ClassCastException. It returns the app's localizedResources rather than context.resources.
     */
    @Provides
    fun provideResources(@ApplicationContext appContext: Context): Resources =
        (appContext as ViaRiderApplication).localizedResources

    /** The tenant id sent in the request headers, read from the tenant string resource. */
    @Provides
    fun provideTenantRepository(@ApplicationContext appContext: Context): TenantRepository =
        TenantIdProvider(appContext)

    /**
     * The User-Agent of the API requests: app label, version tag (the "user_agent" string), OkHttp
     * version, Android SDK level and device name. Built once, as its user agent is cached.
     */
    @Provides
    @Singleton
    fun provideUserAgentBuilder(
        @Named("application_name") appName: String,
        @Named("okhttp_version") okHttpVersion: String,
        @Named("sdk_version") androidOsVersion: String,
        @Named("device_name") deviceModel: String,
        @Named("user_agent") buildTag: String,
    ): UserAgentBuilder = UserAgentBuilder(appName, okHttpVersion, androidOsVersion, deviceModel, buildTag)

    /** The one van route repository, shared by the map, the trip details screen and the map reset. */
    @Provides
    fun provideVanRouteController(vanRouteRepository: VanRouteRepositoryImpl): VanRouteController =
        vanRouteRepository

    /**
     * The ViaRiderApplication comes from provideViaRiderApplication; a new announcer is made for
     * each injection.
     */
    @Provides
    fun provideAccessibilityInteractor(app: ViaRiderApplication): LoadingAccessibilityAnnouncer =
        LoadingAccessibilityAnnouncer(app)

    /** What the login screens ask of the graph (LoginComponentProvider.loginComponent). */
    @Provides
    fun provideLoginDialogManagerProvider(smsConsentProvider: SmsConsentProvider): LoginDialogManagerProvider =
        smsConsentProvider

    /**
     * A new repository is made for each injection, on the application context.
     */
    @Provides
    fun provideRideDetailsRepository(@ApplicationContext appContext: Context): RideDetailsRepository =
        RideDetailsRepository(appContext)

    /**
     * Supplies the "application_name" string used as the app label in UserAgentBuilder.
     */
    @Provides
    @Named("application_name")
    fun provideApplicationName(@ApplicationContext appContext: Context): String {
        val applicationInfo: ApplicationInfo = appContext.applicationInfo
        return applicationInfo.labelRes.let {
            // A labelRes of 0 means the manifest gives no label resource, so the literal
            // nonLocalizedLabel is used. Otherwise the resource is resolved with getString, so the
            // name follows the current locale.
            if (it == 0) applicationInfo.nonLocalizedLabel.toString()
            else appContext.getString(it)
        }
    }

    /**
     * A new repository is made for each injection. SearchingForDriverUseCase receives one of these
     * instances.
     */
    @Provides
    fun provideRideInfoRepository(@ApplicationContext appContext: Context): RideInfoRepository =
        RideInfoRepository(appContext)

    /**
     * Read through ClientUtil.versionName from the package info of this context.
     */
    @Provides
    @Named("version_name")
    fun provideVersionName(@ApplicationContext context: Context): String = ClientUtil.versionName(context)

    /**
     * A new repository is made for each injection, on the application context.
     */
    @Provides
    fun provideRideProposalRepository(@ApplicationContext appContext: Context): RideProposalRepository =
        RideProposalRepository(appContext)

    @Provides
    fun provideAuthenticationSecurityClient(
        @ApplicationContext context: Context,
        loadRecaptchaUseCase: RecaptchaKeyProvider,
        clientProvider: RecaptchaClientProvider,
        tokenExecutor: RecaptchaTokenExecutor,
        analyticsTracker: dagger.Lazy<AnalyticsTracker>,
    ): AuthenticationSecurityClient = RecaptchaAuthenticationSecurityClient(
        context as Application,
        loadRecaptchaUseCase,
        clientProvider,
        tokenExecutor,
        analyticsTracker,
    )

    /**
     * A new RideRepository is made for each injection, on the context.
     */
    @Provides
    fun provideRideRepository(@ApplicationContext context: Context): RideRepository = RideRepository(context)

    /**
     * One delegate per process, so every screen that injects it works with the same object. Its
     * analytics tracker is passed directly, not lazily, so the tracker is built when the delegate
     * is.
     */
    @Provides
    @Singleton
    fun providePassengerAndLuggageSelectionDelegate(
        localFeatureToggleRepository: LocalFeatureToggleRepository,
        getPassengersAndLuggageUseCase: GetPassengersAndLuggageUseCase,
        riderAnalyticsTracker: AnalyticsTracker,
        analyticsLogFactory: AnalyticsEventFactory,
        deeplinkRepository: DeeplinkRepository,
        homePassengersChipRepository: HomePassengersChipRepository,
    ): PassengerAndLuggageSelectionDelegate =
        PassengerAndLuggageSelectionDelegateImpl(
            localFeatureToggleRepository,
            getPassengersAndLuggageUseCase,
            riderAnalyticsTracker,
            analyticsLogFactory,
            deeplinkRepository,
            homePassengersChipRepository,
        )

    /**
     * Returns the shared instance from RideScheduleRepository.getInstance.
     */
    @Provides
    fun provideRideScheduleRepository(): RideScheduleRepository =
        RideScheduleRepository.getInstance()

    // Version name and version code joined with "+"
    @Provides
    @Named("user_agent")
    fun provideUserAgent(@ApplicationContext context: Context): String {
        // For example, versionName "5.2.0" with versionCode 520 gives "5.2.0+520".
        // UserAgentBuilder receives this string as its buildTag.
        return "${ClientUtil.versionName(context)}+${ClientUtil.versionCode(context)}"
    }

    /**
     * One analytics session object per process.
     */
    @Provides
    @Singleton
    fun provideUserEngagementAnalytics(): AnalyticsSession = AnalyticsSession()

    /**
     * Shares the plain "splash_prefs" store and the singleton Gson with the other two caches. It
     * also takes the context, and CityManager is built on this single cache.
     */
    @Provides
    @Singleton
    fun provideCityDataCacheEntries(
        @Named("splash_prefs") sharedPreferences: SharedPreferences,
        gson: Gson,
        @ApplicationContext context: Context,
    ): CityDataCache {
        return CityDataCache(sharedPreferences, gson, context)
    }

    /**
     * The rider configuration cache, backed by the same plain splash store and Gson.
     */
    @Provides
    @Singleton
    fun provideSplashCache(
        @Named("splash_prefs") sharedPreferences: SharedPreferences,
        gson: Gson,
    ): RiderConfigurationCache {
        return RiderConfigurationCache(sharedPreferences, gson)
    }

    // Provide CityManager to manage city data
    @Provides
    @Singleton
    fun provideCityManager(cityDataCache: CityDataCache): CityManager =
        CityManagerImpl(cityDataCache)

    /**
     * A new use case is made for each injection, wrapping the injected RideInfoRepository.
     */
    @Provides
    fun provideSearchingForDriverUseCase(rideInfoRepository: RideInfoRepository): SearchingForDriverUseCase {
        return SearchingForDriverUseCase(rideInfoRepository)
    }

    /**
     * One ClientUtil per process. It supplies the "device_name" string and is passed to the city
     * and configuration repositories.
     */
    @Provides
    @Singleton
    fun provideClientUtil(@ApplicationContext appContext: Context): ClientUtil {
        return ClientUtil(appContext)
    }

    /**
     * Returns the shared settings from BaseServerSettings.getInstance for this context.
     */
    @Provides
    fun provideContextManager(@ApplicationContext context: Context): BaseServerSettings {
        return BaseServerSettings.getInstance(context)
    }

    /**
     * Returns the shared instance from PlusOneTypesManager.getInstance.
     */
    @Provides
    fun provideViaSingletonManager(): PlusOneTypesManager {
        return PlusOneTypesManager.getInstance()
    }

    /**
     * A new repository is made for each injection, on the application context.
     */
    @Provides
    fun provideShareConfigurationRepository(@ApplicationContext appContext: Context): ShareConfigurationRepository {
        return ShareConfigurationRepository(appContext)
    }

    /**
     * Despite the method name, this binds RemoteRiderConfigurationRepository. Its arguments are
     * passed in constructor order, with isUserJwtAuthenticatedUseCase second, which differs from
     * the parameter order here.
     */
    @Provides
    fun provideCommonRepositoryGroup(
        accountRepository: AccountRepository,
        cityManager: CityManager,
        clientUtil: ClientUtil,
        isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    ): RemoteRiderConfigurationRepository =
        RemoteRiderConfigurationRepository(
            accountRepository,
            isUserJwtAuthenticatedUseCase,
            cityManager,
            clientUtil,
        )

    /**
     * A plain, MODE_PRIVATE store under this name. It backs FeatureTogglesCache, CityDataCache and
     * RiderConfigurationCache, which all read and write the same file.
     */
    @Provides
    @Named("splash_prefs")
    fun provideSplashSharedPrefs(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("VIA_SPLASH_SHARED_PREFS", Context.MODE_PRIVATE)

    /**
     * A separate encrypted store with its own name, opened through the factory. Data written to
     * the plain splash store is not in it.
     */
    @Provides
    @Named("splash_prefs_encrypted")
    fun provideEncryptedSplashSharedPrefs(encryptedSharedPrefsFactory: EncryptedSharedPreferencesFactory): SharedPreferences =
        encryptedSharedPrefsFactory.getEncryptedPreferences("VIA_SPLASH_SHARED_PREFS_encrypted")

    /**
     * Unlike provideNotificationManager, there is no explicit message here. A null service makes
     * the non-null cast throw during injection.
     */
    @Provides
    fun provideConnectivityManager(@ApplicationContext appContext: Context): ConnectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Returns the shared state machine from TripStateMachine.getInstance.
     */
    @Provides
    fun provideTripStateMachine(): TripStateMachine = TripStateMachine.getInstance()

    /**
     * The single heartbeat info store. Through the alias in provideHeartBeatInfoRepository,
     * HeartBeatManager, HeartBeatInfoUseCase and GetPassengersAndLuggageUseCase all read it.
     */
    @Provides
    @Singleton
    fun provideHeartBeatInfoRepositoryImpl(): HeartBeatInfoRepositoryImpl =
        HeartBeatInfoRepositoryImpl()

    /**
     * Returns the shared repository from TravelReasonRepository.getInstance for this context.
     */
    @Provides
    fun provideTravelReasonRepository(@ApplicationContext context: Context): TravelReasonRepository = TravelReasonRepository.getInstance(
        context,
    )

    /**
     * Read from the singleton ClientUtil, and used as the device part of the User-Agent.
     */
    @Provides
    @Named("device_name")
    fun provideDeviceName(clientUtil: ClientUtil): String = clientUtil.deviceName

    @Provides
    fun provideUserPhotoRepository(@ApplicationContext appContext: Context): UserPhotoRepository =
        UserPhotoRepository(appContext)

    /**
     * Returns LocationHelper's shared instance; HeartBeatManager receives it as its location
     * provider.
     */
    @Provides
    fun provideLocationProvider(): ViaLocationProvider = LocationHelper.getInstance()

    /**
     * Hands out the event bus held by the application object. This needs the context to be a
     * ViaRiderApplication, or the cast throws.
     */
    @Provides
    fun provideBusProvider(@ApplicationContext appContext: Context): BusProvider =
        (appContext as ViaRiderApplication).eventBus

    /**
     * Gives the Application the app's own type for providers that need it. Any other Application
     * class fails here with ClassCastException.
     */
    @Provides
    fun provideViaRiderApplication(application: Application): ViaRiderApplication =
        application as ViaRiderApplication

    /** The one AccountManager implementation; AccountManagerImpl is itself a singleton. */
    @Provides
    fun provideAccountManager(impl: AccountManagerImpl): AccountManager = impl

    /**
     * Returns the shared wrapper from ExceptionHandlerWrapper.getInstance.
     */
    @Provides
    fun provideExceptionHandlerWrapper(): ExceptionHandlerWrapper =
        ExceptionHandlerWrapper.getInstance()

    /**
     * Asks the DesignSystemTheme instance for the colors for the application context. This runs
     * again on each injection because the method is unscoped.
     */
    @Provides
    fun provideDesignSystemContext(@ApplicationContext appContext: Context): ViaColors =
        DesignSystemTheme.getInstance().getColors(appContext)

    /**
     * The return type is inferred as HeartBeatInfoUseCase, and it reads the singleton heartbeat
     * info store.
     */
    @Provides
    fun provideHeartBeatInfoUseCase(heartbeatInfoRepository: HeartbeatInfoRepository) =
        HeartBeatInfoUseCase(heartbeatInfoRepository)

    /**
     * Returns the shared repository from WebVerificationRepositoryProvider.getInstance for this
     * context.
     */
    @Provides
    fun provideWebVerificationRepository(@ApplicationContext appContext: Context): WebVerificationRepository =
        WebVerificationRepositoryProvider.getInstance(appContext)

    /**
     * One toggle repository per process, on top of the single FeatureTogglesCache. The
     * passengers-and-luggage providers read toggles through it.
     */
    @Provides
    @Singleton
    fun provideLocalFeatureToggleRepository(featureTogglesCache: FeatureTogglesCache): LocalFeatureToggleRepository =
        LocalFeatureToggleRepository(featureTogglesCache)

    /**
     * WorkManager.getInstance returns the process-wide WorkManager, so this unscoped provider
     * still hands out one object.
     */
    @Provides
    fun provideWorkManager(@ApplicationContext context: Context): WorkManager =
        WorkManager.getInstance(context)
}
