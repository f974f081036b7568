/*
 * Runs the rider app's process-wide startup and keeps shared state that activities reach through
 * the static accessors. onCreate first lets the base class inject the @Inject fields, then sets up
 * logging, monitoring, networking, chat, localization and error handlers in an order that relies
 * on those fields. The activity lifecycle callbacks count started activities and keep a map of the
 * activities that implement GoogleApiConnectionListener, keyed by simple class name. That map
 * drives one shared GoogleApiClient: resuming a listener activity connects it, and stopping one
 * schedules a delayed check that disconnects once none remain. A trim-memory callback and
 * onActivityResumed work together to report a trip-details push opened after the UI was hidden.
 */
package via.rider;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.startup.AppInitializer;
import androidx.work.Configuration;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseResources;
import com.pelvevan.design_system.DesignSystemTheme;

import hinwech.neumunster.R;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.sentry.android.core.performance.AppStartMetrics;
import io.smooch.core.InitializationStatus;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import kotlinx.coroutines.flow.StateFlowKt;

import lib.android.paypal.com.magnessdk.MagnesSDK;
import lib.android.paypal.com.magnessdk.MagnesSettings;

import net.danlew.android.joda.JodaTimeInitializer;

import okhttp3.Interceptor;

import org.jetbrains.annotations.NotNull;

import via.rider.account.data_manager.AccountManager;
import via.rider.activities.MapActivity;
import via.rider.common.monitoring.SentryConfigurator;
import via.rider.components.RiderUncaughtExceptionHandler;
import via.rider.databinding.AppDataBindingComponent;
import via.rider.design_system.RiderDesignSystemConfig;
import via.rider.eventbus.BusProvider;
import via.rider.eventbus.BusProviderImpl;
import via.rider.eventbus.event.ChatInitializedEvent;
import via.rider.exception.ExceptionLoggingListener;
import via.rider.features.auth.AuthDelegate;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.authentication.jwt.data.network.JwtAuthenticator;
import via.rider.features.authentication.jwt.data.network.JwtRefreshInterceptor;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.live_activity.analytics.BackFromBackgroundAnalyticsEvent;
import via.rider.features.live_activity.ui.TripDetailsNotificationUIModel;
import via.rider.features.map.main.MainMapManager;
import via.rider.features.payments.usecase.StripePaymentConfigurator;
import via.rider.features.polygons.DestinationPolygonsUseCase;
import via.rider.features.polygons.PolygonGeometry;
import via.rider.features.polygons.PolygonSelector;
import via.rider.features.service_area.module.PolygonsUseCaseModule;
import via.rider.features.service_area.module.ServiceAreaManager;
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl;
import via.rider.features.service_area.module.ServiceAreaUseCaseProvider;
import via.rider.features.service_area.usecase.GetCityServiceAreaUseCase;
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase;
import via.rider.features.subservices.repository.SubServiceRepository;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.features.user_engagement.braze.BrazeTestConfiguration;
import via.rider.features.user_engagement.braze.DefaultBrazeTestConfiguration;
import via.rider.features.user_engagement.core.UserEngagementCore;
import via.rider.features.user_engagement.in_app_messages.domain.InAppMessagesRegisterUseCase;
import via.rider.frontend.NetworkAdapter;
import via.rider.frontend.interceptors.HeadersInterceptor;
import via.rider.frontend.interceptors.SecurityHeadersInterceptor;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.interfaces.GoogleApiConnectionListener;
import via.rider.managers.BaseServerSettings;
import via.rider.managers.ConfigManager.FrameworkFlags;
import via.rider.model.PricingModel;
import via.rider.repository.AuthErrorRepository;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.SunshineChatRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.statemachine.TripStateMachine;
import via.rider.util.CitySynchronizer;
import via.rider.util.ComponentCallbacksAdapter;
import via.rider.util.GooglePlacesManager;
import via.rider.util.LogcatSettings;
import via.rider.util.PlayServicesUtils;
import via.rider.util.TextFormatUtils;
import via.rider.util.ViewIdUtil;
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository;

/**
 * The lifecycle, GoogleApiClient and rider-configuration registrations all happen inside onCreate;
 * none of them is active before that.
 */
public class ViaRiderApplication extends
        BaseRiderApplication
        implements
        Application.ActivityLifecycleCallbacks,
        Configuration.Provider,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocalRiderConfigurationRepository.RiderConfigurationUpdateListener {

    static { AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); }

    /**
     * Set at the start of onCreate and never cleared. All four static accessors return it, so they
     * return null until onCreate has begun.
     */
    private static ViaRiderApplication instance = null;

    /**
     * Assigned in onCreate after super.onCreate(). The lifecycle and GoogleApiClient callbacks
     * dereference it, so they depend on onCreate having reached that assignment.
     */
    protected ViaLogger logger;

    /**
     * True only between onConnected and the next suspension, failure, disconnect or connect
     * request; isLocationClientConnected() also checks the client and Play services.
     */
    private boolean isLocationClientConnected = false;
    @Inject
    protected SubServiceRepository subServiceRepository;

    /**
     * Set by onTrimMemory when the UI is hidden, consumed by the next onActivityResumed, and
     * cleared when a MapActivity is destroyed.
     */
    private boolean isTripDetailsPending = false;
    /**
     * Holds LokaliseResources only when Lokalise was initialized in onCreate. Otherwise it stays
     * null and getLocalizedResources falls back to the platform resources.
     */
    private Resources localResources = null;

    @Inject
    protected AccountManager accountDataManager;
    @Inject
    protected StripePaymentConfigurator paymentsUseCase;
    @Inject
    protected GetCityServiceAreaUseCase cityServiceAreaUseCase;
    @Inject
    protected MainMapManager mapMainDelegate;
    @Inject
    protected PolygonSelector polygonsRepository;
    @Inject
    protected DestinationPolygonsUseCase polygonsCache;
    @Inject
    protected OriginDestinationUserSelectionRepository mapActivityViewModel;
    @Inject
    protected PolygonGeometry polygonsFetcher;
    @Inject
    protected AuthDelegate authDelegate;
    @Inject
    protected SunshineChatRepository sunshineChatRepository;
    @Inject
    protected JwtAuthenticator jwtAuthenticator;
    @Inject
    protected IsUserJwtAuthenticatedUseCase jwtTokenManager;
    @Inject
    protected AuthErrorRepository authErrorRepository;
    @Inject
    protected IsUserAuthenticatedUseCase authDomain;
    private PolygonsUseCaseModule serviceAreaModule; // used to initialize ServiceAreaManager
    private ServiceAreaManager serviceAreaManager;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped. For example: activity
     * A starts (1), B starts over it (2), A stops (1), then B stops when the user leaves the app
     * (0).
     */
    private int startedActivityCount;
    /**
     * Publishes startedActivityCount after every change; it holds null until the first
     * onActivityStarted.
     */
    private kotlinx.coroutines.flow.MutableStateFlow<Integer> activityCountFlow = StateFlowKt.MutableStateFlow(null);

    private BrazeTestConfiguration brazeComponent = new DefaultBrazeTestConfiguration();

    private GoogleApiClient googleApiClient;

    /**
     * Maps an activity's simple class name to that activity as a listener. It is created in
     * onCreate and null before then, which every user checks. Two live instances of one class
     * share a key, so the later put replaces the earlier one and releasing either removes the
     * entry.
     */
    private Map<String, GoogleApiConnectionListener> connectedActivities;

    /**
     * Only getEventBus() reads or creates it.
     */
    private BusProvider eventBus;

    /**
     * Only getPricingModel() reads or creates it.
     */
    private PricingModel pricingModel;
    private boolean isDeepLinkPending;
    private boolean isDataSyncPending;
    private boolean isVoiceCallActive;
    private boolean debugOverlayEnabled;

    // region Application state
    public static ViaRiderApplication getInstance2() {
        return instance;
    }

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    public static ViaRiderApplication getAppInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Inject
    protected UserEngagementCore engagementTracker;
    @Inject
    protected InAppMessagesRegisterUseCase inAppMessagesRegisterUseCase;
    @Inject
    protected LocalRiderConfigurationRepository riderConfigurationRepository;
    @Inject
    protected LocalFeatureToggleRepository featureToggleRepository;
    @Inject
    protected RiderConsentStatusRepository consentStatusRepository;

    @Inject
    protected HeadersInterceptor authInterceptor;
    @Inject
    protected SecurityHeadersInterceptor securityHeadersInterceptor;
    @Inject
    protected JwtRefreshInterceptor jwtRefreshInterceptor;
    @Inject
    protected HeartBeatManager heartbeatManager;
    @Inject
    protected BaseServerSettings sessionManager;
    @Inject
    protected SentryConfigurator monitoringCollector;
    @Inject
    protected HiltWorkerFactory workerFactory;
    // endregion

    /**
     * Explicitly applies the default values from the preferences xml.
     */
    private void initPreferenceDefaults() {
        // With readAgain false, the XML defaults are applied on the first run only; the platform
        // records that they were read and skips later calls.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    public boolean isLocationClientConnected() {
        // Queries GoogleApiAvailability on each call just for this log line, separately from the
        // PlayServicesUtils check below.
        logger.debug("double dropoff pin investigation: isLocationClientConnected: mIsLocationClientConnected=" + isLocationClientConnected + " (mGoogleApiClient != null)=" + (googleApiClient != null) + " GoogleApiAvailability..getInstance().isGooglePlayServicesAvailable(this) = " + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) );
        // All three must hold: the connected flag, a built client (null until onCreate builds it)
        // and Play services availability. If any fails the result is false, which makes
        // onActivityAttached try to connect.
        return isLocationClientConnected &&
                googleApiClient != null &&
                PlayServicesUtils.isAvailable(this);
    }

    public boolean isLokaliseConfigured() {
        // Requires the framework flag and both string resources. TextUtils.isEmpty treats null and
        // "" alike, so a missing or blank token or project id keeps Lokalise off.
        return FrameworkFlags.isLokaliseEnabled() &&
                !TextUtils.isEmpty(TextFormatUtils.getStringResource(this, "string_lokalize_sdk_token")) &&
                !TextUtils.isEmpty(TextFormatUtils.getStringResource(this, "string_lokalize_project_id"));
    }

    public boolean isDebugOverlayEnabled() {
        return debugOverlayEnabled;
    }

    void refreshInAppMessages() {
        // Delegates to the injected use case; onCreate calls it as its last setup step.
        inAppMessagesRegisterUseCase.register();
    }

    /**
     * Called from onActivityStopped. Only listener activities are removed, by simple class name,
     * while the delayed idle check is scheduled for every stopped activity.
     */
    public void onActivityReleased(ContextWrapper activity) {
        if (activity instanceof GoogleApiConnectionListener && connectedActivities != null) {
            connectedActivities.remove(activity.getClass().getSimpleName());
        }

        // Defer disconnect() so that the next activity has a chance to attach first.
        ActivityUtil.scheduleOnMainThread(this::disconnectIfIdle, 5000);
    }

    /**
     * Runs after the delay given to scheduleOnMainThread. If a listener activity attached in the
     * meantime, the map is non-empty and the client stays connected; only an empty map leads to a
     * disconnect.
     */
    private void disconnectIfIdle() {
        if (connectedActivities != null && connectedActivities.isEmpty()) {
            disconnectApiClient2();
        }
    }

    /**
     * The flag setters below only store values that the matching is... getters return.
     */
    public void setDataSyncPending(boolean dataSyncPending) {
        isDataSyncPending = dataSyncPending;
    }

    public void setDeepLinkPending(boolean deepLinkPending) {
        isDeepLinkPending = deepLinkPending;
    }

    public void setVoiceCallActive(boolean voiceCallActive) {
        isVoiceCallActive = voiceCallActive;
    }

    public void setDebugOverlayEnabled(boolean enabled) {
        debugOverlayEnabled = enabled;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Only forwards to MultiDexApplication, whose attachBaseContext installs the secondary dex
        // files before the rest of startup.
        super.attachBaseContext(base);
    }

    @Override
    @NonNull
    public Configuration getWorkManagerConfiguration() {
        // WorkManager creates workers through the injected HiltWorkerFactory, so this relies on
        // injection in super.onCreate() having filled workerFactory.
        return new Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .build();
    }

    /**
     * Called from onActivityResumed. Listener activities are registered first; a connect is then
     * requested only if the client is not connected and at least one listener is registered, so a
     * non-listener activity alone never starts the client.
     */
    public void onActivityAttached(ContextWrapper context) {
        if (context instanceof GoogleApiConnectionListener && connectedActivities != null) {
            connectedActivities.put(context.getClass().getSimpleName(), (GoogleApiConnectionListener) context);
        }

        // start google play services if needed
        if (!isLocationClientConnected()) {
            if (connectedActivities != null && !connectedActivities.isEmpty()) {
                connectApiClient2();
            }
        }
    }

    protected void initDeviceSession() {
        // Protected, so a subclass that overrides it replaces this step of onCreate.
        GooglePlacesManager.getInstance(this).purgeOldPlaces();
    }

    /**
     * Connects only from the idle state: a client that is connected or already connecting is left
     * alone, so repeated resumes do not stack connect calls. The flag then stays false until
     * onConnected sets it.
     */
    public void connectApiClient2() {
        logger.debug("GoogleApiClient: connectApiClient()");
        if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
            isLocationClientConnected = false;
        }
    }

	public BrazeTestConfiguration getBrazeComponent() {
        return brazeComponent;
    }

    public BusProvider getEventBus() {
        // Created on first call and reused afterwards; onSmoochInitialized posts through this
        // method, so the bus exists even if nothing asked for it earlier.
        if (eventBus == null) {
            eventBus = new BusProviderImpl();
        }
        return eventBus;
    }

    public ExceptionHandlerWrapper getExceptionHandler() {
        // Returns the ExceptionHandlerWrapper singleton, the same object that onCreate gives a
        // listener and initializes.
        return ExceptionHandlerWrapper.getInstance();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logger.debug("ActivityLifecycle: onActivityCreated(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying the map screen drops any pending trip-details report, so a later resume does
        // not track it.
        if (activity instanceof MapActivity){
            isTripDetailsPending = false;
        }

        logger.debug("ActivityLifecycle: onActivityDestroyed(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityPaused(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityResumed(): " + activity.getClass().getSimpleName());
        logger.debug("ActivityLifecycle: onActivityResumed()  activity.getIntent().hasExtraANALYTICS_PARAM_SOURCE : " + activity.getIntent().hasExtra("source"));

        // A set flag means the UI was hidden since the last resume; the push model extra is read
        // from whichever activity resumes first.
        if (isTripDetailsPending){
            TripDetailsNotificationUIModel uiModel = (TripDetailsNotificationUIModel) activity.getIntent().getSerializableExtra("push_ui_model");
            // The extra is removed so a later resume of the same intent does not report it again.
            activity.getIntent().removeExtra("push_ui_model");
            // If the resumed activity carries no model, nothing is tracked, but the flag is still
            // cleared below, so only the first resume after hiding is considered.
            if (uiModel != null) {
                AnalyticsEntryPoint.get().analyticsTracker().track(new BackFromBackgroundAnalyticsEvent(uiModel));
            }
            isTripDetailsPending = false;
            logger.debug("INBOX_CHECK, from background");
        }
        // Activities join the listener map, and may trigger a connect, on resume rather than on
        // create or start.
        onActivityAttached(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logger.debug("ActivityLifecycle: onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStarted(): " + activity.getClass().getSimpleName());
        // Pre-increment, so the flow receives the new count; for example 0 becomes 1 on the first
        // start.
        activityCountFlow.setValue(++startedActivityCount);
        // A listener activity started after the client connected missed the onConnected broadcast,
        // so it is told directly, with a null bundle.
        if (isLocationClientConnected() && activity instanceof GoogleApiConnectionListener) {
            ((GoogleApiConnectionListener) activity).onGoogleApiConnected(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStopped(): " + activity.getClass().getSimpleName());
        // Pre-decrement publishes the new count. The release then removes the activity from the
        // listener map and schedules the idle check.
        activityCountFlow.setValue(--startedActivityCount);
        onActivityReleased(activity);
    }

    // region GoogleApiClient callbacks

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        logger.debug("GoogleApiClient: onConnected()");
        // Set before the listeners are notified, so a listener that calls
        // isLocationClientConnected() sees true.
        isLocationClientConnected = true;
        if (connectedActivities != null && !connectedActivities.isEmpty()) {
            // Every registered listener gets the same bundle; activities started later are
            // notified from onActivityStarted instead.
            for (GoogleApiConnectionListener googleApiConnectionListener : connectedActivities.values()) {
                googleApiConnectionListener.onGoogleApiConnected(bundle);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.warning("GoogleApiClient: onConnectionFailed()");
        // Cleared before the listeners are notified. No retry happens here; the next
        // onActivityAttached sees false and requests a connect.
        isLocationClientConnected = false;

        if (connectedActivities != null && !connectedActivities.isEmpty()) {
            for (GoogleApiConnectionListener googleApiConnectionListener : connectedActivities.values()) {
                googleApiConnectionListener.onGoogleApiConnectionFailed(connectionResult);
            }
        }
    }

    // endregion

    // region ConnectionCallbacks Implementation

    @Override
    public void onConnectionSuspended(int cause) {
        logger.debug("GoogleApiClient: onConnectionSuspended()");
        // Only clears the flag, without notifying listeners. A later onActivityAttached may
        // request a connect, which connectApiClient2 skips while the client is already connecting.
        isLocationClientConnected = false;
    }

    private void disconnectApiClient2() {
        logger.debug("GoogleApiClient: disconnectApiClient()");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        // Cleared whether or not disconnect() ran; a connection still in progress is not cancelled
        // here, and its onConnected sets the flag again.
        isLocationClientConnected = false;
    }

    // region Application Lifecycle

    @Override
    public void onCreate() {
        // Start-timing mark taken before injection, so the measured window includes it.
        AppStartMetrics.onApplicationCreate(this);
        // Assigned before super.onCreate(), so the static accessors already return this
        // application while the base class injects the @Inject fields.
        instance = this;
        // Injection happens in this call. Every @Inject field used below is null before it, so
        // nothing that reads those fields can move above this line.
        super.onCreate();

        if (LogcatSettings.isEnabled()) {
            ViaLogger.enableLogcatLogging();
        }

        // File logging is enabled on every run; logcat logging only when LogcatSettings allows it.
        ViaLogger.enableFileLogging(getFilesDir() + "/logs", 3);

        // The logger becomes usable only here; the callbacks that dereference it are registered
        // further down.
        logger = ViaLogger.getLogger(ViaRiderApplication.class);
        logger.info("ViaRiderApplication.onCreate(); process:" + Application.getProcessName() + "; app version: 4.30.0-19098");

        // Called right after logging is set up, ahead of the network, chat and SDK setup below.
        monitoringCollector.initSentry();
        initPreferenceDefaults();
        MagnesSDK.getInstance().setUp(new MagnesSettings.Builder(this).build());

        DesignSystemTheme.init(new RiderDesignSystemConfig());

        FirebaseApp.initializeApp(this);

        kotlinx.coroutines.GlobalScope coroutinesInstance = kotlinx.coroutines.GlobalScope.INSTANCE;
        RepositoriesContainer serviceLocator = RepositoriesContainer.getInstance();
        // The container is initialized with the application before getCityRepository() is read
        // from it below.
        serviceLocator.init(this);

        // Built from injected use cases and the city repository. It has to exist before
        // ServiceAreaManager, which takes it as its last argument.
        serviceAreaModule = PolygonsUseCaseModule.create(PolygonsUpdateDelegateImpl.provide(),
                                                    serviceLocator.getCityRepository(),
                                                    new GetPolygonByLocationUseCase(PolygonsUpdateDelegateImpl.provide()),
                                                    cityServiceAreaUseCase,
                                                    polygonsRepository,
                                                    polygonsCache,
                                                    mapActivityViewModel,
                                                    mapMainDelegate);

        serviceAreaManager = new ServiceAreaManager(
                                                    PolygonsUpdateDelegateImpl.provide(),
                                                    ServiceAreaUseCaseProvider.provide(),
                                                    polygonsFetcher,
                                                    serviceAreaModule);

        // Interceptors are passed in the order auth headers, security headers, JWT refresh,
        // together with the authenticator, the JWT state use case and the auth error repository.
        NetworkAdapter.initNetwork(this,
                                   Arrays.asList(new Interceptor[]{authInterceptor, securityHeadersInterceptor, jwtRefreshInterceptor}),
                                   jwtAuthenticator,
                                   jwtTokenManager,
                                   authErrorRepository);
        // Reads the chat account key from an injected repository; without a key, Smooch is not
        // initialized at all.
        initSmoochChat();

        // Uses the emoji font bundled with the app; setReplaceAll makes every emoji render through
        // it, and span indicators stay off.
        EmojiCompat.init(
            new BundledEmojiCompatConfig(this)
                .setReplaceAll(true)
                .setEmojiSpanIndicatorEnabled(false)
        );

        // Lokalise runs only when configured; otherwise localResources stays null.
        if (isLokaliseConfigured()) {
            Lokalise.init(this, TextFormatUtils.getStringResource(this, "string_lokalize_sdk_token"), TextFormatUtils.getStringResource(this, "string_lokalize_project_id"));
            Lokalise.updateTranslations();
            // Wraps the application (instance, assigned to this above), so getLocalizedResources
            // returns Lokalise-backed resources.
            localResources = new LokaliseResources(instance);
        }

        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden. The pending flag then
        // makes the next onActivityResumed look for a trip-details push model.
        registerComponentCallbacks(new ComponentCallbacksAdapter() {
            @Override
            public void onTrimMemory(int level) {
                // The UI went to the background: remember it for the next resume.
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    isTripDetailsPending = true;
                }
            }
        });
        initDeviceSession();

        // From here on this object receives every activity lifecycle callback of the process.
        registerActivityLifecycleCallbacks(this);

        // Sets the default binding component for data-binding layouts inflated from now on.
        DataBindingUtil.setDefaultComponent(new AppDataBindingComponent());

        // Initializes Joda time through App Startup explicitly rather than waiting for its
        // provider.
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class);

        // The listener map and the client are created within Application.onCreate, which runs
        // before any activity is created, so the null checks elsewhere only matter for earlier
        // calls.
        connectedActivities = new HashMap<>();
        // One client for the whole process, using the location API, with this object as both
        // connection and failure listener. It is not connected here; the first resumed listener
        // activity does that.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        heartbeatManager.init();
        engagementTracker.initialize();

        ExceptionHandlerWrapper exceptionHandlerWrapper = ExceptionHandlerWrapper.getInstance();
        // The listener is added before initHandler, so it is in place once the handler is active.
        exceptionHandlerWrapper.addListener(new ExceptionLoggingListener());
        exceptionHandlerWrapper.initHandler(this);

        // Replaces whatever JVM default uncaught-exception handler was set before this line.
        Thread.setDefaultUncaughtExceptionHandler(new RiderUncaughtExceptionHandler());

        // Locale changes are delivered through this filter; on each change the receiver logs the
        // default locale's country code and reloads the rider configuration.
        IntentFilter localeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        BroadcastReceiver localeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String newLanguage = Locale.getDefault().getCountry();
                logger.info("Locale changed to: " + newLanguage);

                CitySynchronizer.loadRiderConfiguration(context);
            }
        };
        // RECEIVER_NOT_EXPORTED still delivers the system's locale broadcast, but other apps
        // cannot send to this receiver.
        registerReceiver(localeChangeReceiver, localeFilter, RECEIVER_NOT_EXPORTED);

        ViewIdUtil.reset();
        // Only calls TripStateMachine.getInstance() and discards the result, so the singleton
        // exists before any activity uses it.
        resetTripStateMachine();

        // Custom Error Handler for unhandled exception from RxJava
        RxJavaPlugins.setErrorHandler(throwable -> {
            // An UndeliverableException, which has no subscriber left to receive it, is only
            // logged and does not crash the app.
            if (throwable instanceof UndeliverableException) {
                ExceptionHandlerWrapper.getInstance().logException(throwable);
            } else {
                // getUncaughtExceptionHandler returns the thread's own handler or else its
                // ThreadGroup, which forwards to the default handler set above. The null check
                // covers a terminated thread.
                Thread.UncaughtExceptionHandler currentHandler = Thread.currentThread().getUncaughtExceptionHandler();
                if (currentHandler != null) {
                    currentHandler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
        // From now on each rider configuration change calls paymentsUseCase.initialize().
        riderConfigurationRepository.addListener(this);
        refreshInAppMessages();

        // End mark, paired with the start mark at the top of onCreate.
        AppStartMetrics.onApplicationPostCreate(this);
    }

    @Override
    public void onRiderConfigurationChanged() {
        paymentsUseCase.initialize();
    }

    // endregion

    // region Localization

    /**
     * External resource support.
     * @return  Lokalise resources if Lokalise was initialized;
     *          Super resources(native implementation) otherwise
     */
    public Resources getLocalizedResources() {
        // Falls back to the platform resources whenever Lokalise was not configured at startup.
        return localResources != null ? localResources : super.getResources();
    }

    // endregion

    // region Polygons

    @NotNull
    public ServiceAreaManager getServiceAreaManager() {
        // Assigned in onCreate; a caller that reaches it earlier gets the field's initial null.
        return serviceAreaManager;
    }

    @NotNull
    public PolygonsUseCaseModule getServiceAreaModule() {
        // Assigned in onCreate before serviceAreaManager, which is built from it.
        return serviceAreaModule;
    }

    public PricingModel getPricingModel() {
        // Created on first call and kept for the life of the process.
        if (pricingModel == null) {
            pricingModel = new PricingModel();
        }
        return pricingModel;
    }

    // endregion

    // region Smooch

    /**
     * Initializes the sunshine chat framework with a chat account identifier and other details.
     */
    public void initSmoochChat() {
        // The key comes from the injected repository. A null or empty key skips initialization, so
        // no callback runs and no ChatInitializedEvent is posted.
        String chatAccountKey = sunshineChatRepository.getSunshineChatAccountKey();
        logger.debug("initSmoochChat chatAccountKey:" + chatAccountKey);
        if (!TextUtils.isEmpty(chatAccountKey)) {
            Settings settings = new Settings(chatAccountKey);
            settings.setFileProviderAuthorities("com.example.rider.fileprovider");
            // Initialization is asynchronous; its result arrives in onSmoochInitialized.
            Smooch.init(this, settings, response -> onSmoochInitialized(response));
        }
    }

    public void resetTripStateMachine() {
        TripStateMachine.getInstance();
    }

    private void onSmoochInitialized(SmoochCallback.Response response) {
        logger.debug("Init Smooch chat callback returned");
        // On success, hand the FCM token over to Smooch.
        if (response.getData() == InitializationStatus.SUCCESS) {
            logger.debug("Init success Smooch chat");

            // Subscribers learn that chat is ready before the push token has been handed over.
            getEventBus().post(new ChatInitializedEvent());

            // On failure both listeners fire: the complete listener sees isSuccessful() false and
            // does nothing, so only onChatTokenFailed sets a token. A cancelled task triggers
            // neither token path.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> onChatTokenReceived(task))
                    .addOnFailureListener(e -> onChatTokenFailed(e));

        } else {
            logger.warning("Failed to init Smooch chat");
        }
    }

    private void onChatTokenReceived(Task<String> task) {
        // Needs both a successful task and a non-null token; getResult() is read only after
        // isSuccessful() confirms that it will not throw.
        if (task.isSuccessful() && task.getResult() != null) {
            logger.debug("Chat: Token received");
            Smooch.setFirebaseCloudMessagingToken(task.getResult());
        }
    }

    private void onChatTokenFailed(Exception e) {
        logger.warning("Chat: Can't get token", e);
        // Falls back to the push token stored in the chat repository, so Smooch still receives a
        // token when Firebase fails.
        Smooch.setFirebaseCloudMessagingToken(sunshineChatRepository.getSunshineChatPushToken());
    }

    // endregion

    public boolean isDataSyncPending() {
        return isDataSyncPending;
    }

    public boolean isDeepLinkPending() {
        return isDeepLinkPending;
    }

    public boolean isVoiceCallActive() {
        return isVoiceCallActive;
    }
}
