/*
 * Fills seven fields of an AddPaymentMethodOnSignupActivity from providers. injectMembers resolves
 * the providers one at a time and passes each value to its own static setter, which assigns a
 * package-visible field of the activity directly; the setters can also be called alone to set a
 * single field. Several setter and provider names differ from the fields they fill, so match them
 * by the assignment, not by name.
 */
package via.rider.features.signup;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.util.ViaLocationProvider;

public final class AddPaymentMethodOnSignupActivityMembersInjector implements MembersInjector<AddPaymentMethodOnSignupActivity> {
  private final Provider<AnalyticsTracker> analyticsTrackerProvider;
  private final Provider<LoadingAccessibilityAnnouncer> loadingAccessibilityAnnouncerProvider;
  private final Provider<UserEngagementTracker> userEngagementTrackerProvider;
  /**
   * Yields an IsUserJwtAuthenticatedUseCase, which ends up in the activity's authTokenProvider
   * field.
   */
  private final Provider<IsUserJwtAuthenticatedUseCase> authenicationDomainUseCaseProvider;
  private final Provider<GetAccountAndCityAfterSignupUseCase> getAccountAndCityAfterSignupUseCaseProvider;
  private final Provider<PaymentClientsContainer> paymentClientsContainerProvider;
  /**
   * Supplies the ViaLocationProvider that is stored in the locationProvider field.
   */
  private final Provider<ViaLocationProvider> viaLocationProvider2Provider;

  public AddPaymentMethodOnSignupActivityMembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<LoadingAccessibilityAnnouncer> loadingAccessibilityAnnouncerProvider, Provider<UserEngagementTracker> userEngagementTrackerProvider, Provider<IsUserJwtAuthenticatedUseCase> authenicationDomainUseCaseProvider, Provider<GetAccountAndCityAfterSignupUseCase> getAccountAndCityAfterSignupUseCaseProvider, Provider<PaymentClientsContainer> paymentClientsContainerProvider, Provider<ViaLocationProvider> viaLocationProvider2Provider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.loadingAccessibilityAnnouncerProvider = loadingAccessibilityAnnouncerProvider;
    this.userEngagementTrackerProvider = userEngagementTrackerProvider;
    this.authenicationDomainUseCaseProvider = authenicationDomainUseCaseProvider;
    this.getAccountAndCityAfterSignupUseCaseProvider = getAccountAndCityAfterSignupUseCaseProvider;
    this.paymentClientsContainerProvider = paymentClientsContainerProvider;
    this.viaLocationProvider2Provider = viaLocationProvider2Provider;
  }

  @Override
  public void injectMembers(AddPaymentMethodOnSignupActivity instance) {
    // The seven values are fetched and assigned in this fixed order, analytics tracker first and
    // location provider last; if a provider throws, the fields after it keep whatever they held
    // before.
    injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
    injectAccessibilityInteractor(instance, loadingAccessibilityAnnouncerProvider.get());
    injectUserEngagementTracker(instance, userEngagementTrackerProvider.get());
    injectAuthenticationDomainUseCase(instance, authenicationDomainUseCaseProvider.get());
    injectGetAccountAndCityAfterSignupUseCase(instance, getAccountAndCityAfterSignupUseCaseProvider.get());
    injectPaymentProvider(instance, paymentClientsContainerProvider.get());
    injectLocationProvider(instance, viaLocationProvider2Provider.get());
  }

  public static void injectAnalyticsTracker(AddPaymentMethodOnSignupActivity instance,
      AnalyticsTracker analyticsTracker) {
    instance.analyticsTracker = analyticsTracker;
  }

  public static void injectAccessibilityInteractor(AddPaymentMethodOnSignupActivity instance,
      LoadingAccessibilityAnnouncer loadingAccessibilityAnnouncer) {
    // The LoadingAccessibilityAnnouncer goes into the field named accessibilityInteractor.
    instance.accessibilityInteractor = loadingAccessibilityAnnouncer;
  }

  public static void injectUserEngagementTracker(AddPaymentMethodOnSignupActivity instance,
      UserEngagementTracker userEngagementTracker) {
    // The tracker is stored in engagementTracker.
    instance.engagementTracker = userEngagementTracker;
  }

  public static void injectAuthenticationDomainUseCase(AddPaymentMethodOnSignupActivity instance,
      IsUserJwtAuthenticatedUseCase authenicationDomainUseCase) {
    // The authentication use case is assigned to authTokenProvider without conversion, so that
    // field's declared type must accept an IsUserJwtAuthenticatedUseCase.
    instance.authTokenProvider = authenicationDomainUseCase;
  }

  public static void injectGetAccountAndCityAfterSignupUseCase(
      AddPaymentMethodOnSignupActivity instance,
      GetAccountAndCityAfterSignupUseCase getAccountAndCityAfterSignupUseCase) {
    // The use case is stored under the shorter field name getAccountAndCityUseCase.
    instance.getAccountAndCityUseCase = getAccountAndCityAfterSignupUseCase;
  }

  public static void injectPaymentProvider(AddPaymentMethodOnSignupActivity instance,
      PaymentClientsContainer paymentClientsContainer) {
    // The payment clients container becomes the paymentProviders field.
    instance.paymentProviders = paymentClientsContainer;
  }

  public static void injectLocationProvider(AddPaymentMethodOnSignupActivity instance,
      ViaLocationProvider viaLocationProvider2) {
    // Assigned without a null check, so a provider returning null leaves locationProvider null.
    instance.locationProvider = viaLocationProvider2;
  }
}
