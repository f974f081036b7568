/*
 * Fills six fields of an EnterVerificationCodeActivity from providers passed in at construction.
 * Each injectMembers call takes one fresh value per provider, in field order, and writes it
 * through a static setter. A setter can also be called alone to replace a single field. Several
 * setter names describe their values differently from the field and type they fill, so trace a
 * dependency by the field each setter writes.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.util.login.LoginUtil;

public final class EnterVerificationCodeActivityMembersInjector implements MembersInjector<EnterVerificationCodeActivity> {
  private final Provider<UserEngagementTracker> userEngagementManagerProvider;
  private final Provider<IsUserJwtAuthenticatedUseCase> jwtManagerProvider;
  private final Provider<LoginUtil> loginUtilProvider;
  private final Provider<GetAccountAndCityAfterSignupUseCase> getAccountAndCityUseCaseProvider;
  private final Provider<GetSupportEmailUseCase> supportAvailabilityProvider;
  private final Provider<SupportEmailSender> supportHelperProvider;

  public EnterVerificationCodeActivityMembersInjector(Provider<UserEngagementTracker> userEngagementManagerProvider, Provider<IsUserJwtAuthenticatedUseCase> jwtManagerProvider, Provider<LoginUtil> loginUtilProvider, Provider<GetAccountAndCityAfterSignupUseCase> getAccountAndCityUseCaseProvider, Provider<GetSupportEmailUseCase> supportAvailabilityProvider, Provider<SupportEmailSender> supportHelperProvider) {
    this.userEngagementManagerProvider = userEngagementManagerProvider;
    this.jwtManagerProvider = jwtManagerProvider;
    this.loginUtilProvider = loginUtilProvider;
    this.getAccountAndCityUseCaseProvider = getAccountAndCityUseCaseProvider;
    this.supportAvailabilityProvider = supportAvailabilityProvider;
    this.supportHelperProvider = supportHelperProvider;
  }

  @Override
  public void injectMembers(EnterVerificationCodeActivity instance) {
    injectUserEngagement(instance, userEngagementManagerProvider.get());
    injectJwtDomain(instance, jwtManagerProvider.get());
    injectLoginUtil(instance, loginUtilProvider.get());
    injectSignupUseCase(instance, getAccountAndCityUseCaseProvider.get());
    injectSupportService(instance, supportAvailabilityProvider.get());
    injectSupportRepository(instance, supportHelperProvider.get());
  }

  public static void injectUserEngagement(EnterVerificationCodeActivity enterVerificationCodeActivity, UserEngagementTracker userEngagementManager) {
    // The setter name mentions engagement, but the value is a UserEngagementTracker stored in
    // userEngagementManager.
    enterVerificationCodeActivity.userEngagementManager = userEngagementManager;
  }

  public static void injectJwtDomain(EnterVerificationCodeActivity enterVerificationCodeActivity, IsUserJwtAuthenticatedUseCase jwtManager) {
    // Stores the IsUserJwtAuthenticatedUseCase in jwtManager, whatever the setter's name suggests.
    enterVerificationCodeActivity.jwtManager = jwtManager;
  }

  public static void injectLoginUtil(EnterVerificationCodeActivity enterVerificationCodeActivity, LoginUtil loginUtil) {
    // Writes loginUtil directly; LoginUtilMembersInjector has a setter with the same name that
    // takes a BaseSignupActivity.
    enterVerificationCodeActivity.loginUtil = loginUtil;
  }

  public static void injectSignupUseCase(EnterVerificationCodeActivity enterVerificationCodeActivity, GetAccountAndCityAfterSignupUseCase getAccountAndCityUseCase) {
    // The setter name says signup, but the value is the GetAccountAndCityAfterSignupUseCase stored
    // in getAccountAndCityUseCase.
    enterVerificationCodeActivity.getAccountAndCityUseCase = getAccountAndCityUseCase;
  }

  public static void injectSupportService(EnterVerificationCodeActivity enterVerificationCodeActivity, GetSupportEmailUseCase supportAvailability) {
    // Called a service by the setter, the value is a GetSupportEmailUseCase held in
    // supportAvailability.
    enterVerificationCodeActivity.supportAvailability = supportAvailability;
  }

  public static void injectSupportRepository(EnterVerificationCodeActivity enterVerificationCodeActivity, SupportEmailSender supportHelper) {
    // Called a repository by the setter, the value is a SupportEmailSender held in supportHelper.
    enterVerificationCodeActivity.supportHelper = supportHelper;
  }
}
