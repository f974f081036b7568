package via.rider.activities;

import dagger.b;

import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.support.GetSupportEmailUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.util.login.LoginUtil;

/**
 * Each setter writes one activity field directly. A null activity throws NullPointerException, and
 * a null dependency is stored unchecked.
 */
public final class EnterVerificationCodeActivityMembersInjector implements b<EnterVerificationCodeActivity> {
  public static void injectUserEngagement(EnterVerificationCodeActivity enterVerificationCodeActivity, UserEngagementTracker userEngagementManager) {
    enterVerificationCodeActivity.userEngagementManager = userEngagementManager;
  }

  /**
   * Stores an IsUserJwtAuthenticatedUseCase in the field jwtManager.
   */
  public static void injectJwtDomain(EnterVerificationCodeActivity enterVerificationCodeActivity, IsUserJwtAuthenticatedUseCase jwtManager) {
    enterVerificationCodeActivity.jwtManager = jwtManager;
  }

  public static void injectLoginUtil(EnterVerificationCodeActivity enterVerificationCodeActivity, LoginUtil loginUtil) {
    enterVerificationCodeActivity.loginUtil = loginUtil;
  }

  public static void injectSignupUseCase(EnterVerificationCodeActivity enterVerificationCodeActivity, GetAccountAndCityAfterSignupUseCase getAccountAndCityUseCase) {
    enterVerificationCodeActivity.getAccountAndCityUseCase = getAccountAndCityUseCase;
  }

  /**
   * Despite the name, stores the GetSupportEmailUseCase in supportAvailability.
   */
  public static void injectSupportService(EnterVerificationCodeActivity enterVerificationCodeActivity, GetSupportEmailUseCase supportAvailability) {
    enterVerificationCodeActivity.supportAvailability = supportAvailability;
  }

  /**
   * Despite the name, stores the SupportEmailSender in supportHelper.
   */
  public static void injectSupportRepository(EnterVerificationCodeActivity enterVerificationCodeActivity, SupportEmailSender supportHelper) {
    enterVerificationCodeActivity.supportHelper = supportHelper;
  }
}
