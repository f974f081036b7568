/*
 * Fills the injected fields of a RiderActivity from twenty-seven providers passed in at
 * construction. Each injectMembers call asks every provider for one value, in the same order the
 * fields are declared. Each value is handed to a static setter that writes one activity field
 * directly, so those fields must be reachable from this package. The setters are public and static
 * and can set one field on their own. Nothing is cached here, so whether activities share an
 * instance depends only on each provider. Several setter names differ from the fields they fill.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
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

public final class BaseRiderActivityMembersInjector implements MembersInjector<RiderActivity> {
  /**
   * Every provider below is asked again on each injectMembers call, and the injection steps follow
   * this field order.
   */
  private final Provider<AnalyticsTracker> analyticsTrackerProvider;
  /**
   * Supplies the AccountManager for accountDataManager. The similarly named
   * accountDataSourceProvider fills a different field, accountDataSource.
   */
  private final Provider<AccountManager> accountDataManagerProvider;
  private final Provider<AnalyticsEventFactory> analyticsProvider;
  private final Provider<DialogManager> dialogManagerProvider;
  private final Provider<ForceUpdateUseCase> forceUpdateUseCaseProvider;
  private final Provider<SsoNativeAuthUseCase> ssoNativeAuthUseCaseProvider;
  private final Provider<GetUserIdUseCase> getUserIdUseCaseProvider;
  private final Provider<NativeSsoDomainUseCase> nativeSsoDomainUseCaseProvider;
  private final Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider;
  private final Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider;
  private final Provider<LogOutUseCase> logOutUseCaseProvider;
  private final Provider<AccountDataSource> accountDataSourceProvider;
  private final Provider<AccountRepository> accountRepositoryProvider;
  private final Provider<CityManager> cityManagerProvider;
  private final Provider<IsInLogoutFlowRepository> isInLogoutFlowRepositoryProvider;
  /**
   * Its value becomes localFeatureToggleRepository, which BaseRiderActivityCallback saves loaded
   * feature toggles into.
   */
  private final Provider<LocalFeatureToggleRepository> localFeatureToggleRepositoryProvider;
  private final Provider<LocalRiderConfigurationRepository> localRiderConfigurationRepositoryProvider;
  private final Provider<LoginEmailRepository> loginEmailRepositoryProvider;
  private final Provider<RideDetailsRepository> rideDetailsRepositoryProvider;
  private final Provider<RideRepository> rideRepositoryProvider;
  private final Provider<GetRiderConfigurationUseCase> getRiderConfigurationUseCaseProvider;
  private final Provider<BaseServerSettings> baseServerSettingsProvider;
  private final Provider<ShareIntentBuilder> shareIntentBuilderProvider;
  /**
   * Its value becomes shareConfigRepository, which BaseRiderActivityCallback saves loaded share
   * configurations into.
   */
  private final Provider<ShareConfigurationRepository> shareConfigurationRepositoryProvider;
  private final Provider<UserHelpInfoRepository> userHelpInfoRepositoryProvider;
  private final Provider<UserPhotoRepository> userPhotoRepositoryProvider;
  private final Provider<NewViaPassRepository> newViaPassRepositoryProvider;

  /**
   * Only stores the providers; no get() runs until injectMembers, so building this injector
   * creates none of the dependencies. Every parameter has a distinct Provider type, so passing two
   * in the wrong order fails to compile.
   */
  public BaseRiderActivityMembersInjector(Provider<AnalyticsTracker> analyticsTrackerProvider, Provider<AccountManager> accountDataManagerProvider, Provider<AnalyticsEventFactory> analyticsProvider, Provider<DialogManager> dialogManagerProvider, Provider<ForceUpdateUseCase> forceUpdateUseCaseProvider, Provider<SsoNativeAuthUseCase> ssoNativeAuthUseCaseProvider, Provider<GetUserIdUseCase> getUserIdUseCaseProvider, Provider<NativeSsoDomainUseCase> nativeSsoDomainUseCaseProvider, Provider<IsUserAuthenticatedUseCase> isUserAuthenticatedUseCaseProvider, Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider, Provider<LogOutUseCase> logOutUseCaseProvider, Provider<AccountDataSource> accountDataSourceProvider, Provider<AccountRepository> accountRepositoryProvider, Provider<CityManager> cityManagerProvider, Provider<IsInLogoutFlowRepository> isInLogoutFlowRepositoryProvider, Provider<LocalFeatureToggleRepository> localFeatureToggleRepositoryProvider, Provider<LocalRiderConfigurationRepository> localRiderConfigurationRepositoryProvider, Provider<LoginEmailRepository> loginEmailRepositoryProvider, Provider<RideDetailsRepository> rideDetailsRepositoryProvider, Provider<RideRepository> rideRepositoryProvider, Provider<GetRiderConfigurationUseCase> getRiderConfigurationUseCaseProvider, Provider<BaseServerSettings> baseServerSettingsProvider, Provider<ShareIntentBuilder> shareIntentBuilderProvider, Provider<ShareConfigurationRepository> shareConfigurationRepositoryProvider, Provider<UserHelpInfoRepository> userHelpInfoRepositoryProvider, Provider<UserPhotoRepository> userPhotoRepositoryProvider, Provider<NewViaPassRepository> newViaPassRepositoryProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.accountDataManagerProvider = accountDataManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.dialogManagerProvider = dialogManagerProvider;
    this.forceUpdateUseCaseProvider = forceUpdateUseCaseProvider;
    this.ssoNativeAuthUseCaseProvider = ssoNativeAuthUseCaseProvider;
    this.getUserIdUseCaseProvider = getUserIdUseCaseProvider;
    this.nativeSsoDomainUseCaseProvider = nativeSsoDomainUseCaseProvider;
    this.isUserAuthenticatedUseCaseProvider = isUserAuthenticatedUseCaseProvider;
    this.isUserJwtAuthenticatedUseCaseProvider = isUserJwtAuthenticatedUseCaseProvider;
    this.logOutUseCaseProvider = logOutUseCaseProvider;
    this.accountDataSourceProvider = accountDataSourceProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.cityManagerProvider = cityManagerProvider;
    this.isInLogoutFlowRepositoryProvider = isInLogoutFlowRepositoryProvider;
    this.localFeatureToggleRepositoryProvider = localFeatureToggleRepositoryProvider;
    this.localRiderConfigurationRepositoryProvider = localRiderConfigurationRepositoryProvider;
    this.loginEmailRepositoryProvider = loginEmailRepositoryProvider;
    this.rideDetailsRepositoryProvider = rideDetailsRepositoryProvider;
    this.rideRepositoryProvider = rideRepositoryProvider;
    this.getRiderConfigurationUseCaseProvider = getRiderConfigurationUseCaseProvider;
    this.baseServerSettingsProvider = baseServerSettingsProvider;
    this.shareIntentBuilderProvider = shareIntentBuilderProvider;
    this.shareConfigurationRepositoryProvider = shareConfigurationRepositoryProvider;
    this.userHelpInfoRepositoryProvider = userHelpInfoRepositoryProvider;
    this.userPhotoRepositoryProvider = userPhotoRepositoryProvider;
    this.newViaPassRepositoryProvider = newViaPassRepositoryProvider;
  }

  /**
   * Overwrites whatever the fields already hold, so a second call replaces every field with fresh
   * get() results. If a provider throws, the pass stops there: earlier fields stay set and later
   * ones keep their old values.
   */
  @Override
  public void injectMembers(RiderActivity instance) {
    injectAnalyticsTracker(instance, analyticsTrackerProvider.get());
    injectAccountDataManager(instance, accountDataManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectDialogManager(instance, dialogManagerProvider.get());
    injectForceUpdateUseCase(instance, forceUpdateUseCaseProvider.get());
    injectSsoNativeAuthUseCase(instance, ssoNativeAuthUseCaseProvider.get());
    injectAuthenticationUseCase(instance, getUserIdUseCaseProvider.get());
    injectSsoNativeLogoutUseCase(instance, nativeSsoDomainUseCaseProvider.get());
    injectAuthenticationRepository(instance, isUserAuthenticatedUseCaseProvider.get());
    injectJwtUseCase(instance, isUserJwtAuthenticatedUseCaseProvider.get());
    injectLogOutUseCase(instance, logOutUseCaseProvider.get());
    injectAccountManager(instance, accountDataSourceProvider.get());
    injectAccountRepository(instance, accountRepositoryProvider.get());
    injectCityUseCase(instance, cityManagerProvider.get());
    injectLogoutFlowRepository(instance, isInLogoutFlowRepositoryProvider.get());
    injectFeatureToggleRepository(instance, localFeatureToggleRepositoryProvider.get());
    injectRiderConfigurationRepository(instance, localRiderConfigurationRepositoryProvider.get());
    injectLoginEmailRepository(instance, loginEmailRepositoryProvider.get());
    injectRideDetailsRepository(instance, rideDetailsRepositoryProvider.get());
    injectRideRepository(instance, rideRepositoryProvider.get());
    injectRiderConfigurationUseCase(instance, getRiderConfigurationUseCaseProvider.get());
    injectRideManager(instance, baseServerSettingsProvider.get());
    injectShareUseCase(instance, shareIntentBuilderProvider.get());
    injectShareConfigurationRepository(instance, shareConfigurationRepositoryProvider.get());
    injectUserHelpInfoRepository(instance, userHelpInfoRepositoryProvider.get());
    injectUserPhotoRepository(instance, userPhotoRepositoryProvider.get());
    injectNewViaPassRepository(instance, newViaPassRepositoryProvider.get());
  }

  /**
   * Each setter writes its field with no null check, so a null argument just leaves that field
   * null.
   */
  public static void injectAnalyticsTracker(RiderActivity riderActivity, AnalyticsTracker analyticsTracker) {
    riderActivity.analyticsTracker = analyticsTracker;
  }

  /**
   * Stores the AccountManager in accountDataManager. injectAccountManager further down fills
   * accountDataSource instead.
   */
  public static void injectAccountDataManager(RiderActivity riderActivity, AccountManager accountDataManager) {
    riderActivity.accountDataManager = accountDataManager;
  }

  /**
   * The AnalyticsEventFactory lands in the field named analytics, kept apart from the tracker set
   * above.
   */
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
   * Despite the setter's name, this fills getUserIdUseCase with a GetUserIdUseCase.
   */
  public static void injectAuthenticationUseCase(RiderActivity riderActivity, GetUserIdUseCase getUserIdUseCase) {
    riderActivity.getUserIdUseCase = getUserIdUseCase;
  }

  /**
   * The setter name mentions logout, but the value stored is a NativeSsoDomainUseCase in
   * nativeSsoDomainUseCase.
   */
  public static void injectSsoNativeLogoutUseCase(RiderActivity riderActivity, NativeSsoDomainUseCase nativeSsoDomainUseCase) {
    riderActivity.nativeSsoDomainUseCase = nativeSsoDomainUseCase;
  }

  /**
   * The setter name says repository, but it stores an IsUserAuthenticatedUseCase in
   * isUserAuthenticatedUseCase.
   */
  public static void injectAuthenticationRepository(RiderActivity riderActivity, IsUserAuthenticatedUseCase isUserAuthenticatedUseCase) {
    riderActivity.isUserAuthenticatedUseCase = isUserAuthenticatedUseCase;
  }

  /**
   * Fills isUserJwtAuthenticatedUseCase, a separate field from the general authentication check
   * set just above.
   */
  public static void injectJwtUseCase(RiderActivity riderActivity, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
    riderActivity.isUserJwtAuthenticatedUseCase = isUserJwtAuthenticatedUseCase;
  }

  public static void injectLogOutUseCase(RiderActivity riderActivity, LogOutUseCase logOutUseCase) {
    riderActivity.logOutUseCase = logOutUseCase;
  }

  /**
   * Stores an AccountDataSource in accountDataSource, not an AccountManager; the AccountManager
   * goes through injectAccountDataManager.
   */
  public static void injectAccountManager(RiderActivity riderActivity, AccountDataSource accountDataSource) {
    riderActivity.accountDataSource = accountDataSource;
  }

  public static void injectAccountRepository(RiderActivity riderActivity, AccountRepository accountRepository) {
    riderActivity.accountRepository = accountRepository;
  }

  /**
   * The setter name says use case, but the value is a CityManager stored in cityManager.
   */
  public static void injectCityUseCase(RiderActivity riderActivity, CityManager cityManager) {
    riderActivity.cityManager = cityManager;
  }

  public static void injectLogoutFlowRepository(RiderActivity riderActivity, IsInLogoutFlowRepository isInLogoutFlowRepository) {
    riderActivity.isInLogoutFlowRepository = isInLogoutFlowRepository;
  }

  /**
   * Fills localFeatureToggleRepository; the setter name drops the "local" prefix.
   */
  public static void injectFeatureToggleRepository(RiderActivity riderActivity, LocalFeatureToggleRepository localFeatureToggleRepository) {
    riderActivity.localFeatureToggleRepository = localFeatureToggleRepository;
  }

  /**
   * Fills localRiderConfigurationRepository; the setter name drops the "local" prefix here too.
   */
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
   * The value lands in riderConfigurationUseCase, which is shorter than the parameter's name.
   */
  public static void injectRiderConfigurationUseCase(RiderActivity riderActivity, GetRiderConfigurationUseCase getRiderConfigurationUseCase) {
    riderActivity.riderConfigurationUseCase = getRiderConfigurationUseCase;
  }

  /**
   * The setter name mentions rides, but what it stores is the BaseServerSettings in
   * baseServerSettings.
   */
  public static void injectRideManager(RiderActivity riderActivity, BaseServerSettings baseServerSettings) {
    riderActivity.baseServerSettings = baseServerSettings;
  }

  /**
   * Stores the ShareIntentBuilder in shareIntentBuilder, although the setter name calls it a use
   * case.
   */
  public static void injectShareUseCase(RiderActivity riderActivity, ShareIntentBuilder shareIntentBuilder) {
    riderActivity.shareIntentBuilder = shareIntentBuilder;
  }

  /**
   * Writes shareConfigRepository, an abbreviated field name, so search by field when tracing where
   * loaded share configurations go.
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

  /**
   * The last value set by injectMembers; a failure in an earlier provider leaves this field
   * unchanged.
   */
  public static void injectNewViaPassRepository(RiderActivity riderActivity, NewViaPassRepository newViaPassRepository) {
    riderActivity.newViaPassRepository = newViaPassRepository;
  }
}
