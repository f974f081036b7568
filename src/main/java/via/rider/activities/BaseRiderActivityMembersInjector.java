package via.rider.activities;

import dagger.b;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.account.AccountRepository;
import via.rider.account.data_manager.AccountDataSource;
import via.rider.account.data_manager.AccountManager;
import via.rider.account.use_case.LogOutUseCase;
import via.rider.analytics.AnalyticsEventFactory;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.features.authentication.external.domain.sso_native.NativeSsoDomainUseCase;
import via.rider.features.authentication.external.domain.sso_native.SsoNativeAuthUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.city.CityManager;
import via.rider.features.common.usecase.GetRiderConfigurationUseCase;
import via.rider.features.dialog.DialogManager;
import via.rider.features.force_update.use_case.ForceUpdateUseCase;
import via.rider.features.share.ShareIntentBuilder;
import via.rider.managers.BaseServerSettings;
import via.rider.repository.IsInLogoutFlowRepository;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;

/**
 * Static setters for RiderActivity fields. Several method names do not match the field or type
 * they set, so go by the assignment before changing one. A null dependency is stored without
 * complaint.
 */
public final class BaseRiderActivityMembersInjector implements b<RiderActivity> {
  public static void injectAnalyticsTracker(RiderActivity riderActivity, AnalyticsTracker analyticsTracker) {
    riderActivity.analyticsTracker = analyticsTracker;
  }

  /**
   * Stores an AccountManager in accountDataManager. Compare injectAccountManager, which stores an
   * AccountDataSource.
   */
  public static void injectAccountDataManager(RiderActivity riderActivity, AccountManager accountDataManager) {
    riderActivity.accountDataManager = accountDataManager;
  }

  public static void injectAnalytics(RiderActivity riderActivity, AnalyticsEventFactory analytics) {
    riderActivity.analytics = analytics;
  }

  public static void injectDialogManager(RiderActivity riderActivity, DialogManager dialogManager) {
    riderActivity.dialogManager = dialogManager;
  }

  public static void injectForceUpdateUseCase(RiderActivity riderActivity, ForceUpdateUseCase forceUpdateUseCase) {
    riderActivity.forceUpdateUseCase = forceUpdateUseCase;
  }

  public static void injectSsoNativeAuthUseCase(RiderActivity riderActivity, SsoNativeAuthUseCase ssoNativeAuthUseCase) {
    riderActivity.ssoNativeAuthUseCase = ssoNativeAuthUseCase;
  }

  /**
   * Sets getUserIdUseCase with a GetUserIdUseCase.
   */
  public static void injectAuthenticationUseCase(RiderActivity riderActivity, GetUserIdUseCase getUserIdUseCase) {
    riderActivity.getUserIdUseCase = getUserIdUseCase;
  }

  /**
   * Sets nativeSsoDomainUseCase with a NativeSsoDomainUseCase.
   */
  public static void injectSsoNativeLogoutUseCase(RiderActivity riderActivity, NativeSsoDomainUseCase nativeSsoDomainUseCase) {
    riderActivity.nativeSsoDomainUseCase = nativeSsoDomainUseCase;
  }

  /**
   * Despite the name, stores an IsUserAuthenticatedUseCase, not a repository.
   */
  public static void injectAuthenticationRepository(RiderActivity riderActivity, IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) {
    riderActivity.isUserAuthenticatedUseCase = isUserAuthenticatedUseCase;
  }

  public static void injectJwtUseCase(RiderActivity riderActivity, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
    riderActivity.isUserJwtAuthenticatedUseCase = isUserJwtAuthenticatedUseCase;
  }

  public static void injectLogOutUseCase(RiderActivity riderActivity, LogOutUseCase logOutUseCase) {
    riderActivity.logOutUseCase = logOutUseCase;
  }

  /**
   * Stores an AccountDataSource in accountDataSource, the counterpart of injectAccountDataManager.
   */
  public static void injectAccountManager(RiderActivity riderActivity, AccountDataSource accountDataSource) {
    riderActivity.accountDataSource = accountDataSource;
  }

  public static void injectAccountRepository(RiderActivity riderActivity, AccountRepository accountRepository) {
    riderActivity.accountRepository = accountRepository;
  }

  /**
   * Sets cityManager with a CityManager.
   */
  public static void injectCityUseCase(RiderActivity riderActivity, CityManager cityManager) {
    riderActivity.cityManager = cityManager;
  }

  public static void injectLogoutFlowRepository(RiderActivity riderActivity, IsInLogoutFlowRepository isInLogoutFlowRepository) {
    riderActivity.isInLogoutFlowRepository = isInLogoutFlowRepository;
  }

  /**
   * BaseRiderActivityCallback saves loaded feature toggles into this field.
   */
  public static void injectFeatureToggleRepository(RiderActivity riderActivity, LocalFeatureToggleRepository localFeatureToggleRepository) {
    riderActivity.localFeatureToggleRepository = localFeatureToggleRepository;
  }

  public static void injectRiderConfigurationRepository(RiderActivity riderActivity, LocalRiderConfigurationRepository localRiderConfigurationRepository) {
    riderActivity.localRiderConfigurationRepository = localRiderConfigurationRepository;
  }

  public static void injectLoginEmailRepository(RiderActivity riderActivity, LoginEmailRepository loginEmailRepository) {
    riderActivity.loginEmailRepository = loginEmailRepository;
  }

  public static void injectRideDetailsRepository(RiderActivity riderActivity, RideDetailsRepository rideDetailsRepository) {
    riderActivity.rideDetailsRepository = rideDetailsRepository;
  }

  public static void injectRideRepository(RiderActivity riderActivity, RideRepository rideRepository) {
    riderActivity.rideRepository = rideRepository;
  }

  /**
   * The field is riderConfigurationUseCase, which is shorter than the type name.
   */
  public static void injectRiderConfigurationUseCase(RiderActivity riderActivity, GetRiderConfigurationUseCase getRiderConfigurationUseCase) {
    riderActivity.riderConfigurationUseCase = getRiderConfigurationUseCase;
  }

  /**
   * Stores a BaseServerSettings in baseServerSettings.
   */
  public static void injectRideManager(RiderActivity riderActivity, BaseServerSettings baseServerSettings) {
    riderActivity.baseServerSettings = baseServerSettings;
  }

  /**
   * Stores a ShareIntentBuilder in shareIntentBuilder.
   */
  public static void injectShareUseCase(RiderActivity riderActivity, ShareIntentBuilder shareIntentBuilder) {
    riderActivity.shareIntentBuilder = shareIntentBuilder;
  }

  /**
   * The field is shareConfigRepository, and BaseRiderActivityCallback saves loaded share
   * configurations into it.
   */
  public static void injectShareConfigurationRepository(RiderActivity riderActivity, ShareConfigurationRepository shareConfigurationRepository) {
    riderActivity.shareConfigRepository = shareConfigurationRepository;
  }

  public static void injectUserHelpInfoRepository(RiderActivity riderActivity, UserHelpInfoRepository userHelpInfoRepository) {
    riderActivity.userHelpInfoRepository = userHelpInfoRepository;
  }

  public static void injectUserPhotoRepository(RiderActivity riderActivity, UserPhotoRepository userPhotoRepository) {
    riderActivity.userPhotoRepository = userPhotoRepository;
  }

  public static void injectNewViaPassRepository(RiderActivity riderActivity, NewViaPassRepository newViaPassRepository) {
    riderActivity.newViaPassRepository = newViaPassRepository;
  }
}
