/*
 * Fills the injectable fields of a MapActivity from thirty Dagger providers. The constructor only
 * stores the providers. injectMembers then calls get() once on each, in field order, and hands the
 * result to a matching static helper that writes one field. The helpers can also be called alone
 * to set a single field. Several helper names do not match the field they write, so follow the
 * assignment, not the method name, when tracing a dependency.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.accept_proposals.usecase.ProposalErrorHandler;
import via.rider.features.common.StateMachineDrawerAdapter;
import via.rider.features.common.accessibility.AccessibilityVisibilityHelper;
import via.rider.features.common.drawer.DrawerRouter;
import via.rider.features.common.use_case.ErrorDialogHelper;
import via.rider.features.deeplinks.SsoWebLoginIntentFactory;
import via.rider.features.deeplinks.data_source.DeepLinkDataSource;
import via.rider.features.deeplinks.usecase.DeepLinkUseCase;
import via.rider.features.dialog.ProposalDialogHelper;
import via.rider.features.feedback.FeedbackDialogManager;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.home_search_screen.usecase.data_sources.RideCappingDataSource;
import via.rider.features.map.main.MainMapManager;
import via.rider.features.navigation.NavigationLauncher;
import via.rider.features.navigation_drawer.NavDrawerManager;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.splash.ui.ViaSplashOverlayPresenter;
import via.rider.features.splash.usecase.AppLaunchTracker;
import via.rider.features.splash.usecase.SplashV2Toggle;
import via.rider.features.support.SupportEmailSender;
import via.rider.features.user_engagement.push_notifications.FcmTokenManager;
import via.rider.features.van_route.VanRouteController;
import via.rider.features.zoom_button.usecase.ZoomCameraUpdateUseCase;
import via.rider.account.use_case.LogOutUseCase;
import via.rider.activities.multileg.MultiLegRepository;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.SunshineChatRepository;
import via.rider.repository.WelcomeMessageRepository;

public final class MapActivityMembersInjector implements MembersInjector<MapActivity> {
    /**
     * Providers are kept instead of instances, so no binding is resolved until injectMembers runs.
     * Under Dagger, each get() yields a new or a shared object depending on that binding's scope.
     */
    private final Provider<AppLaunchTracker> splashStateUseCaseProvider;
    private final Provider<VanRouteController> vanRouteProvider;
    private final Provider<ViaSplashOverlayPresenter> splashOverlayPresenterProvider;
    private final Provider<WelcomeMessageRepository> welcomeMessageRepositoryProvider;
    private final Provider<AccessibilityVisibilityHelper> accessibilityVisibilityHelperProvider;
    private final Provider<SsoWebLoginIntentFactory> authDeeplinkHandlerProvider;
    private final Provider<ConfirmPaymentUseCase> confirmPaymentUseCaseProvider;
    private final Provider<ErrorDialogHelper> dialogUseCaseProvider;
    private final Provider<DrawerRouter> drawerRouterProvider;
    private final Provider<DeepLinkUseCase> deeplinkUseCaseProvider;
    private final Provider<FeedbackDialogManager> feedbackDialogManagerProvider;
    private final Provider<ZoomCameraUpdateUseCase> zoomButtonUseCaseProvider;
    private final Provider<ProposalErrorHandler> acceptProposalHandlerProvider;
    private final Provider<HeartBeatManager> heartbeatStatusProvider;
    private final Provider<DeepLinkDataSource> deeplinkDataSourceProvider;
    private final Provider<LogOutUseCase> logOutUseCaseProvider;
    private final Provider<RiderConsentStatusRepository> consentStatusRepositoryProvider;
    private final Provider<HeartbeatInfoRepository> heartbeatHandlerProvider;
    private final Provider<MainMapManager> mapMainStateProvider;
    private final Provider<NavDrawerManager> navDrawerManagerProvider;
    private final Provider<RideCappingDataSource> homeSearchDataSourceProvider;
    private final Provider<SupportEmailSender> supportCenterManagerProvider;
    private final Provider<MultiLegRepository> multiLegRepositoryProvider;
    private final Provider<NavigationLauncher> navigationHelperProvider;
    private final Provider<PaymentClientsContainer> paymentProviderProvider;
    private final Provider<ProposalDialogHelper> dialogHelperProvider;
    private final Provider<FcmTokenManager> pushNotificationManagerProvider;
    private final Provider<SplashV2Toggle> splashUseCaseProvider;
    private final Provider<StateMachineDrawerAdapter> stateMachineDrawerAdapterProvider;
    private final Provider<SunshineChatRepository> sunshineChatRepositoryProvider;

    /**
     * Each parameter has its own type, so arguments passed in the wrong order fail to compile. The
     * stored order matches the order in which injectMembers resolves them.
     */
    public MapActivityMembersInjector(Provider<AppLaunchTracker> splashStateUseCaseProvider, Provider<VanRouteController> vanRouteProvider, Provider<ViaSplashOverlayPresenter> splashOverlayPresenterProvider, Provider<WelcomeMessageRepository> welcomeMessageRepositoryProvider, Provider<AccessibilityVisibilityHelper> accessibilityVisibilityHelperProvider, Provider<SsoWebLoginIntentFactory> authDeeplinkHandlerProvider, Provider<ConfirmPaymentUseCase> confirmPaymentUseCaseProvider, Provider<ErrorDialogHelper> dialogUseCaseProvider, Provider<DrawerRouter> drawerRouterProvider, Provider<DeepLinkUseCase> deeplinkUseCaseProvider, Provider<FeedbackDialogManager> feedbackDialogManagerProvider, Provider<ZoomCameraUpdateUseCase> zoomButtonUseCaseProvider, Provider<ProposalErrorHandler> acceptProposalHandlerProvider, Provider<HeartBeatManager> heartbeatStatusProvider, Provider<DeepLinkDataSource> deeplinkDataSourceProvider, Provider<LogOutUseCase> logOutUseCaseProvider, Provider<RiderConsentStatusRepository> consentStatusRepositoryProvider, Provider<HeartbeatInfoRepository> heartbeatHandlerProvider, Provider<MainMapManager> mapMainStateProvider, Provider<NavDrawerManager> navDrawerManagerProvider, Provider<RideCappingDataSource> homeSearchDataSourceProvider, Provider<SupportEmailSender> supportCenterManagerProvider, Provider<MultiLegRepository> multiLegRepositoryProvider, Provider<NavigationLauncher> navigationHelperProvider, Provider<PaymentClientsContainer> paymentProviderProvider, Provider<ProposalDialogHelper> dialogHelperProvider, Provider<FcmTokenManager> pushNotificationManagerProvider, Provider<SplashV2Toggle> splashUseCaseProvider, Provider<StateMachineDrawerAdapter> stateMachineDrawerAdapterProvider, Provider<SunshineChatRepository> sunshineChatRepositoryProvider) {
        this.splashStateUseCaseProvider = splashStateUseCaseProvider;
        this.vanRouteProvider = vanRouteProvider;
        this.splashOverlayPresenterProvider = splashOverlayPresenterProvider;
        this.welcomeMessageRepositoryProvider = welcomeMessageRepositoryProvider;
        this.accessibilityVisibilityHelperProvider = accessibilityVisibilityHelperProvider;
        this.authDeeplinkHandlerProvider = authDeeplinkHandlerProvider;
        this.confirmPaymentUseCaseProvider = confirmPaymentUseCaseProvider;
        this.dialogUseCaseProvider = dialogUseCaseProvider;
        this.drawerRouterProvider = drawerRouterProvider;
        this.deeplinkUseCaseProvider = deeplinkUseCaseProvider;
        this.feedbackDialogManagerProvider = feedbackDialogManagerProvider;
        this.zoomButtonUseCaseProvider = zoomButtonUseCaseProvider;
        this.acceptProposalHandlerProvider = acceptProposalHandlerProvider;
        this.heartbeatStatusProvider = heartbeatStatusProvider;
        this.deeplinkDataSourceProvider = deeplinkDataSourceProvider;
        this.logOutUseCaseProvider = logOutUseCaseProvider;
        this.consentStatusRepositoryProvider = consentStatusRepositoryProvider;
        this.heartbeatHandlerProvider = heartbeatHandlerProvider;
        this.mapMainStateProvider = mapMainStateProvider;
        this.navDrawerManagerProvider = navDrawerManagerProvider;
        this.homeSearchDataSourceProvider = homeSearchDataSourceProvider;
        this.supportCenterManagerProvider = supportCenterManagerProvider;
        this.multiLegRepositoryProvider = multiLegRepositoryProvider;
        this.navigationHelperProvider = navigationHelperProvider;
        this.paymentProviderProvider = paymentProviderProvider;
        this.dialogHelperProvider = dialogHelperProvider;
        this.pushNotificationManagerProvider = pushNotificationManagerProvider;
        this.splashUseCaseProvider = splashUseCaseProvider;
        this.stateMachineDrawerAdapterProvider = stateMachineDrawerAdapterProvider;
        this.sunshineChatRepositoryProvider = sunshineChatRepositoryProvider;
    }

    @Override
    public void injectMembers(MapActivity instance) {
        injectSplashUseCase(instance, splashStateUseCaseProvider.get());
        injectVanRouteHelper(instance, vanRouteProvider.get());
        injectSplashOverlayPresenter(instance, splashOverlayPresenterProvider.get());
        injectWelcomeMessageRepository(instance, welcomeMessageRepositoryProvider.get());
        injectAccessibilityVisibilityHelper(instance, accessibilityVisibilityHelperProvider.get());
        injectDeepLinkHandler(instance, authDeeplinkHandlerProvider.get());
        injectConfirmPaymentUseCase(instance, confirmPaymentUseCaseProvider.get());
        injectCommonUseCase(instance, dialogUseCaseProvider.get());
        injectDrawerRouter(instance, drawerRouterProvider.get());
        injectDeepLinkUseCase(instance, deeplinkUseCaseProvider.get());
        injectFeedbackDialogManager(instance, feedbackDialogManagerProvider.get());
        injectZoomButtonUseCase(instance, zoomButtonUseCaseProvider.get());
        injectAcceptProposalsUseCase(instance, acceptProposalHandlerProvider.get());
        injectHeartbeatUseCase(instance, heartbeatStatusProvider.get());
        injectDeepLinkDataSource(instance, deeplinkDataSourceProvider.get());
        injectLogOutUseCase(instance, logOutUseCaseProvider.get());
        injectConsentStatusRepository(instance, consentStatusRepositoryProvider.get());
        injectHeartbeatManager(instance, heartbeatHandlerProvider.get());
        injectMapMainUseCase(instance, mapMainStateProvider.get());
        injectNavDrawerManager(instance, navDrawerManagerProvider.get());
        injectHomeSearchDataSource(instance, homeSearchDataSourceProvider.get());
        injectSupportHelper(instance, supportCenterManagerProvider.get());
        injectMultiLegRepository(instance, multiLegRepositoryProvider.get());
        injectNavigationHelper(instance, navigationHelperProvider.get());
        injectPaymentProvider(instance, paymentProviderProvider.get());
        injectDialogHelper(instance, dialogHelperProvider.get());
        injectPushNotificationHandler(instance, pushNotificationManagerProvider.get());
        // This call fills splashUseCase, while injectSplashUseCase at the top fills
        // splashStateUseCase.
        injectSplashStateUseCase(instance, splashUseCaseProvider.get());
        injectStateMachineDrawerAdapter(instance, stateMachineDrawerAdapterProvider.get());
        injectSunshineChatRepository(instance, sunshineChatRepositoryProvider.get());
    }

    /**
     * Writes the splashStateUseCase field despite the helper's name. Like every helper here, it
     * needs that MapActivity field to be non-private, because the write comes from another class
     * in the same package.
     */
    public static void injectSplashUseCase(MapActivity mapActivity,
            AppLaunchTracker splashStateUseCase) {
        mapActivity.splashStateUseCase = splashStateUseCase;
    }

    /**
     * The field written is vanRoute, not a field named after the helper.
     */
    public static void injectVanRouteHelper(MapActivity mapActivity, VanRouteController vanRoute) {
        mapActivity.vanRoute = vanRoute;
    }

    public static void injectSplashOverlayPresenter(MapActivity mapActivity,
            ViaSplashOverlayPresenter splashOverlayPresenter) {
        mapActivity.splashOverlayPresenter = splashOverlayPresenter;
    }

    public static void injectWelcomeMessageRepository(MapActivity mapActivity,
            WelcomeMessageRepository welcomeMessageRepository) {
        mapActivity.welcomeMessageRepository = welcomeMessageRepository;
    }

    public static void injectAccessibilityVisibilityHelper(MapActivity mapActivity,
            AccessibilityVisibilityHelper accessibilityVisibilityHelper) {
        mapActivity.accessibilityVisibilityHelper = accessibilityVisibilityHelper;
    }

    /**
     * Writes authDeeplinkHandler, which is typed as SsoWebLoginIntentFactory, though the helper is
     * named for a deep-link handler.
     */
    public static void injectDeepLinkHandler(MapActivity mapActivity,
            SsoWebLoginIntentFactory authDeeplinkHandler) {
        mapActivity.authDeeplinkHandler = authDeeplinkHandler;
    }

    public static void injectConfirmPaymentUseCase(MapActivity mapActivity,
            ConfirmPaymentUseCase confirmPaymentUseCase) {
        mapActivity.confirmPaymentUseCase = confirmPaymentUseCase;
    }

    /**
     * Writes the dialogUseCase field, which holds an ErrorDialogHelper, despite the CommonUseCase
     * name.
     */
    public static void injectCommonUseCase(MapActivity mapActivity,
            ErrorDialogHelper dialogUseCase) {
        mapActivity.dialogUseCase = dialogUseCase;
    }

    public static void injectDrawerRouter(MapActivity mapActivity, DrawerRouter drawerRouter) {
        mapActivity.drawerRouter = drawerRouter;
    }

    public static void injectDeepLinkUseCase(MapActivity mapActivity,
            DeepLinkUseCase deeplinkUseCase) {
        mapActivity.deeplinkUseCase = deeplinkUseCase;
    }

    public static void injectFeedbackDialogManager(MapActivity mapActivity,
            FeedbackDialogManager feedbackDialogManager) {
        mapActivity.feedbackDialogManager = feedbackDialogManager;
    }

    public static void injectZoomButtonUseCase(MapActivity mapActivity,
            ZoomCameraUpdateUseCase zoomButtonUseCase) {
        mapActivity.zoomButtonUseCase = zoomButtonUseCase;
    }

    /**
     * Writes acceptProposalHandler, which holds a ProposalErrorHandler.
     */
    public static void injectAcceptProposalsUseCase(MapActivity mapActivity,
            ProposalErrorHandler acceptProposalHandler) {
        mapActivity.acceptProposalHandler = acceptProposalHandler;
    }

    /**
     * Writes heartbeatStatus with the HeartBeatManager. The helper named injectHeartbeatManager
     * below writes a different field.
     */
    public static void injectHeartbeatUseCase(MapActivity mapActivity,
            HeartBeatManager heartbeatStatus) {
        mapActivity.heartbeatStatus = heartbeatStatus;
    }

    public static void injectDeepLinkDataSource(MapActivity mapActivity,
            DeepLinkDataSource deeplinkDataSource) {
        mapActivity.deeplinkDataSource = deeplinkDataSource;
    }

    public static void injectLogOutUseCase(MapActivity mapActivity, LogOutUseCase logOutUseCase) {
        mapActivity.logOutUseCase = logOutUseCase;
    }

    public static void injectConsentStatusRepository(MapActivity mapActivity,
            RiderConsentStatusRepository consentStatusRepository) {
        mapActivity.consentStatusRepository = consentStatusRepository;
    }

    /**
     * Writes heartbeatHandler with the HeartbeatInfoRepository, not the HeartBeatManager, which
     * goes to heartbeatStatus.
     */
    public static void injectHeartbeatManager(MapActivity mapActivity,
            HeartbeatInfoRepository heartbeatHandler) {
        mapActivity.heartbeatHandler = heartbeatHandler;
    }

    /**
     * Writes the mapMainState field with the MainMapManager.
     */
    public static void injectMapMainUseCase(MapActivity mapActivity,
            MainMapManager mapMainState) {
        mapActivity.mapMainState = mapMainState;
    }

    public static void injectNavDrawerManager(MapActivity mapActivity,
            NavDrawerManager navDrawerManager) {
        mapActivity.navDrawerManager = navDrawerManager;
    }

    /**
     * Writes homeSearchDataSource, which holds a RideCappingDataSource.
     */
    public static void injectHomeSearchDataSource(MapActivity mapActivity,
            RideCappingDataSource homeSearchDataSource) {
        mapActivity.homeSearchDataSource = homeSearchDataSource;
    }

    /**
     * Writes supportCenterManager, which holds a SupportEmailSender.
     */
    public static void injectSupportHelper(MapActivity mapActivity,
            SupportEmailSender supportCenterManager) {
        mapActivity.supportCenterManager = supportCenterManager;
    }

    public static void injectMultiLegRepository(MapActivity mapActivity,
            MultiLegRepository multiLegRepository) {
        mapActivity.multiLegRepository = multiLegRepository;
    }

    public static void injectNavigationHelper(MapActivity mapActivity,
            NavigationLauncher navigationHelper) {
        mapActivity.navigationHelper = navigationHelper;
    }

    /**
     * Writes paymentProvider, which holds a PaymentClientsContainer.
     */
    public static void injectPaymentProvider(MapActivity mapActivity,
            PaymentClientsContainer paymentProvider) {
        mapActivity.paymentProvider = paymentProvider;
    }

    public static void injectDialogHelper(MapActivity mapActivity,
            ProposalDialogHelper dialogHelper) {
        mapActivity.dialogHelper = dialogHelper;
    }

    /**
     * Writes pushNotificationManager, which holds an FcmTokenManager.
     */
    public static void injectPushNotificationHandler(MapActivity mapActivity,
            FcmTokenManager pushNotificationManager) {
        mapActivity.pushNotificationManager = pushNotificationManager;
    }

    /**
     * Writes the splashUseCase field with the SplashV2Toggle despite the helper's name.
     */
    public static void injectSplashStateUseCase(MapActivity mapActivity,
            SplashV2Toggle splashUseCase) {
        mapActivity.splashUseCase = splashUseCase;
    }

    public static void injectStateMachineDrawerAdapter(MapActivity mapActivity,
            StateMachineDrawerAdapter stateMachineDrawerAdapter) {
        mapActivity.stateMachineDrawerAdapter = stateMachineDrawerAdapter;
    }

    public static void injectSunshineChatRepository(MapActivity mapActivity,
            SunshineChatRepository sunshineChatRepository) {
        mapActivity.sunshineChatRepository = sunshineChatRepository;
    }
}
