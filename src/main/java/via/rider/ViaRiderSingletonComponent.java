package via.rider;

import via.rider.account.use_case.LogOutUseCaseProvider;
import via.rider.features.fixed_route_realtime.di.FixedRouteRealTimeEntryPoint;
import via.rider.features.trip_details.ui.BookRideAnalyticsEntryPoint;
import via.rider.features.recaptcha.PrefetchWebViewRecaptchaEntryPoint;
import via.rider.account.data_manager.AccountDataManagerEntryPoint;
import via.rider.account.data_manager.AccountManagerFactory;
import via.rider.account.use_case.AccountUseCaseEntryPoint;
import via.rider.activities.multileg.MultiLegRepositoryProvider;
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider;
import via.rider.features.authentication.domain.AuthenticationServiceProvider;
import via.rider.features.authentication.jwt.domain.JwtEntryPoint;
import via.rider.features.authentication.login.domain.LoginComponentProvider;
import via.rider.features.booking_flow.usecases.BookingFlowEntryPoint;
import via.rider.features.city.CityManagerProvider;
import via.rider.features.common.accessibility.di.AccessibilityVisibilityProvider;
import via.rider.features.common.di.ListenForInitialMapActivityBrowseEventProvider;
import via.rider.features.common.drawer.di.DrawerRouterProvider;
import via.rider.features.common.usecase.RiderConfigurationUseCaseProvider;
import via.rider.features.delete_account.repository.DeleteAccountEntryPoint;
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint;
import via.rider.features.notifications.NotificationsEntryPoint;
import via.rider.features.payment_methods.PaymentMethodsComponent;
import via.rider.features.payments.usecase.GooglePayUseCaseProvider;
import via.rider.features.payments.usecase.PaymentComponentEntryPoint;
import via.rider.features.payments.usecase.PaymentUseCaseEntryPoint;
import via.rider.features.poi.di.PoiEntryPoint;
import via.rider.features.proposal.di.ProposalFlowsEntryPoint;
import via.rider.features.recaptcha.RecaptchaEntryPoint;
import via.rider.features.recaptcha.RecaptchaClientEntryPoint;
import via.rider.features.service_area.module.ServiceAreaEntryPoint;
import via.rider.features.service_area.usecase.RoutePermittedEntryPoint;
import via.rider.features.settings.di.ManagerProvider;
import via.rider.features.splash.usecase.SplashUseCaseEntryPoint;
import via.rider.features.splash.usecase.cache.SplashCacheEntryPoint;
import via.rider.features.splash.usecase.entry_points.AccountEntryPoint;
import via.rider.features.splash.usecase.entry_points.CityEntryPoint;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.features.splash.usecase.entry_points.RiderConfigEntryPoint;
import via.rider.features.splash.usecase.entry_points.SplashPoiEntryPoint;
import via.rider.features.subservices.module.SubServiceProvider;
import via.rider.features.timeslots.di.TimeslotMethodsRepositoryProvider;
import via.rider.features.trip_details.TripDetailsDependencies;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.features.user_engagement.analytics.di.UserEngagementEntryPoint;
import via.rider.features.van_route.di.VanRouteComponent;
import via.rider.frontend.network.NetworkingProvider;
import via.rider.repository.AnalyticsRepositoryEntryPoint;
import via.rider.repository.AuthErrorRepositoryEntryPoint;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.repository.PredefinedSuggestedPoisModuleEntryPoint;
import via.rider.repository.RiderConsentStatusRepositoryEntrypoint;
import via.rider.util.login.LoginUtilProvider;

/**
 * Implements ApplicationInjector and AppComponent along with every entry-point and provider
 * interface listed. The class body is empty, so its whole surface is this list. If an interface is
 * left out here, any cast of this component to it throws ClassCastException. Interfaces that share
 * a method signature must agree on its return type, or compilation fails. The order of the list
 * has no effect, so new entries can go anywhere. RecaptchaEntryPoint and RecaptchaClientEntryPoint are
 * separate entries, and removing either one breaks whatever relies on that one alone.
 */
public abstract class ViaRiderSingletonComponent implements dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent,
        MainMapManagerProvider, via.rider.features.dialog.DialogManagerProvider, via.rider.features.idle.di.IdleEntryPoint, LogOutUseCaseProvider, FixedRouteRealTimeEntryPoint, BookRideAnalyticsEntryPoint, PrefetchWebViewRecaptchaEntryPoint,
        ApplicationInjector, AppComponent, AccountDataManagerEntryPoint, AccountManagerFactory, AccountUseCaseEntryPoint, MultiLegRepositoryProvider, AuthenticationServiceProvider,
        AuthenticationRepositoryProvider, JwtEntryPoint, LoginComponentProvider, BookingFlowEntryPoint, CityManagerProvider,
        AccessibilityVisibilityProvider, ListenForInitialMapActivityBrowseEventProvider, DrawerRouterProvider, RiderConfigurationUseCaseProvider,
        DeleteAccountEntryPoint, ProposalFlowHelperEntryPoint, NotificationsEntryPoint, PaymentMethodsComponent, PaymentUseCaseEntryPoint, PaymentComponentEntryPoint,
        GooglePayUseCaseProvider, PoiEntryPoint, ProposalFlowsEntryPoint, RecaptchaEntryPoint, RecaptchaClientEntryPoint, ServiceAreaEntryPoint,
        RoutePermittedEntryPoint, ManagerProvider, SplashUseCaseEntryPoint, SplashCacheEntryPoint, AccountEntryPoint,
        CityEntryPoint, FeatureToggleEntryPoint, SplashPoiEntryPoint, RiderConfigEntryPoint, SubServiceProvider, TimeslotMethodsRepositoryProvider,
        TripDetailsDependencies, AnalyticsEntryPoint, UserEngagementEntryPoint, VanRouteComponent, NetworkingProvider, AnalyticsRepositoryEntryPoint,
        AuthErrorRepositoryEntryPoint, LocalRiderConfigurationRepositoryEntrypoint, PredefinedSuggestedPoisModuleEntryPoint,
        RiderConsentStatusRepositoryEntrypoint, LoginUtilProvider,
        via.rider.analytics.logs.trip.prescheduling.TabSelectedAnalyticsEvent.SubServiceEntryPoint,
        via.rider.features.user_engagement.push_notifications.BaseMessagingService.MessagingServiceInjector,
        via.rider.features.live_activity.usecase.LiveActivityUseCase.Dependencies {
}
