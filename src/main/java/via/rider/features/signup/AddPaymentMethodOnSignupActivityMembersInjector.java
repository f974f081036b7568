package via.rider.features.signup;

import dagger.b;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.util.ViaLocationProvider2;

/**
 * Static setters for AddPaymentMethodOnSignupActivity fields. Several field names differ from the
 * types they hold, so match each setter by its parameter type.
 */
public final class AddPaymentMethodOnSignupActivityMembersInjector implements b<AddPaymentMethodOnSignupActivity> {
  public static void injectAnalyticsTracker(AddPaymentMethodOnSignupActivity instance,
      AnalyticsTracker analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }

  /**
   * The loading announcer is stored in accessibilityInteractor.
   */
  public static void injectAccessibilityInteractor(AddPaymentMethodOnSignupActivity instance,
      LoadingAccessibilityAnnouncer loadingAccessibilityAnnouncer) {
    instance.accessibilityInteractor = loadingAccessibilityAnnouncer;
  }

  public static void injectUserEngagementTracker(AddPaymentMethodOnSignupActivity instance,
      UserEngagementTracker userEngagementTracker) {
    instance.engagementTracker = userEngagementTracker;
  }

  /**
   * The JWT authentication use case is stored in authTokenProvider.
   */
  public static void injectAuthenticationDomainUseCase(AddPaymentMethodOnSignupActivity instance,
      IsUserJwtAuthenticatedUseCase authenicationDomainUseCase) {
    instance.authTokenProvider = authenicationDomainUseCase;
  }

  public static void injectGetAccountAndCityAfterSignupUseCase(
      AddPaymentMethodOnSignupActivity instance,
      GetAccountAndCityAfterSignupUseCase getAccountAndCityAfterSignupUseCase) {
    instance.getAccountAndCityUseCase = getAccountAndCityAfterSignupUseCase;
  }

  /**
   * The container of payment clients is stored in paymentProviders.
   */
  public static void injectPaymentProvider(AddPaymentMethodOnSignupActivity instance,
      PaymentClientsContainer paymentClientsContainer) {
    instance.paymentProviders = paymentClientsContainer;
  }

  public static void injectLocationProvider(AddPaymentMethodOnSignupActivity instance,
      ViaLocationProvider2 viaLocationProvider2) {
    instance.locationProvider = viaLocationProvider2;
  }
}
