/*
 * Fills nine fields of a LoginActivity through Dagger's MembersInjector contract. The constructor
 * keeps one Provider per dependency. injectMembers calls get() once on each provider and passes
 * the value to a matching static setter, which writes the field directly. Fields are written in a
 * fixed order on every call. A provider that creates new instances therefore gives each injection
 * its own objects. The static setters can also be called alone to set one field.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.analytics.usecase.AppsflyerFeatureToggle;
import via.rider.features.authentication.external.domain.sso_native.NativeSsoDomainUseCase;
import via.rider.features.authentication.external.domain.sso_native.NativeSsoHandler;
import via.rider.features.authentication.external.domain.sso_web.NonGoogleSsoChecker;
import via.rider.features.authentication.login.domain.LoginUseCase2;
import via.rider.features.authentication.signup.domain.SignupUseCase;
import via.rider.features.splash.usecase.LoadLoggedInUserDataUseCase;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.repository.RiderConsentStatusRepository;

public final class LoginActivityMembersInjector implements MembersInjector<LoginActivity> {
    /**
     * Providers are held rather than values, so no dependency is created until injectMembers runs.
     */
    private final Provider<UserEngagementTracker> engagementProviderProvider;
    private final Provider<NativeSsoHandler> handlerProvider;
    private final Provider<LoginUseCase2> loginUseCaseProvider;
    private final Provider<SignupUseCase> signupUseCaseProvider;
    private final Provider<NativeSsoDomainUseCase> nativeSsoDomainUseCaseProvider;
    private final Provider<NonGoogleSsoChecker> nonGoogleSsoCheckerProvider;
    private final Provider<LoadLoggedInUserDataUseCase> loadLoggedInUserDataUseCaseProvider;
    private final Provider<AppsflyerFeatureToggle> appsflyerFeatureToggleProvider;
    private final Provider<RiderConsentStatusRepository> consentStatusRepositoryProvider;

    /**
     * Only stores the providers. No get() runs here, so building this injector creates none of the
     * dependencies.
     */
    public LoginActivityMembersInjector(Provider<UserEngagementTracker> engagementProviderProvider, Provider<NativeSsoHandler> handlerProvider, Provider<LoginUseCase2> loginUseCaseProvider, Provider<SignupUseCase> signupUseCaseProvider, Provider<NativeSsoDomainUseCase> nativeSsoDomainUseCaseProvider, Provider<NonGoogleSsoChecker> nonGoogleSsoCheckerProvider, Provider<LoadLoggedInUserDataUseCase> loadLoggedInUserDataUseCaseProvider, Provider<AppsflyerFeatureToggle> appsflyerFeatureToggleProvider, Provider<RiderConsentStatusRepository> consentStatusRepositoryProvider) {
        this.engagementProviderProvider = engagementProviderProvider;
        this.handlerProvider = handlerProvider;
        this.loginUseCaseProvider = loginUseCaseProvider;
        this.signupUseCaseProvider = signupUseCaseProvider;
        this.nativeSsoDomainUseCaseProvider = nativeSsoDomainUseCaseProvider;
        this.nonGoogleSsoCheckerProvider = nonGoogleSsoCheckerProvider;
        this.loadLoggedInUserDataUseCaseProvider = loadLoggedInUserDataUseCaseProvider;
        this.appsflyerFeatureToggleProvider = appsflyerFeatureToggleProvider;
        this.consentStatusRepositoryProvider = consentStatusRepositoryProvider;
    }

    @Override
    public void injectMembers(LoginActivity instance) {
        injectUserEngagementTracker(instance, engagementProviderProvider.get());
        injectNativeSsoHandler(instance, handlerProvider.get());
        injectLoginUseCase(instance, loginUseCaseProvider.get());
        injectSignupUseCase(instance, signupUseCaseProvider.get());
        injectNativeSsoDomainUseCase(instance, nativeSsoDomainUseCaseProvider.get());
        injectWebSsoUseCase(instance, nonGoogleSsoCheckerProvider.get());
        injectLoadLoggedInUserDataUseCase(instance, loadLoggedInUserDataUseCaseProvider.get());
        injectAnalyticsUseCase(instance, appsflyerFeatureToggleProvider.get());
        injectRiderConsentStatusRepository(instance, consentStatusRepositoryProvider.get());
    }

    /**
     * Plain assignment with no null check; a null value is stored as given. The same holds for
     * every setter below.
     */
    public static void injectUserEngagementTracker(LoginActivity instance, UserEngagementTracker engagementProvider) {
        instance.engagementProvider = engagementProvider;
    }

    /**
     * The NativeSsoHandler is stored in the field ssoErrorMessageProvider.
     */
    public static void injectNativeSsoHandler(LoginActivity instance, NativeSsoHandler handler) {
        instance.ssoErrorMessageProvider = handler;
    }

    /**
     * The LoginUseCase2 is stored in emailLoginFeature.
     */
    public static void injectLoginUseCase(LoginActivity instance, LoginUseCase2 loginUseCase) {
        instance.emailLoginFeature = loginUseCase;
    }

    public static void injectSignupUseCase(LoginActivity instance, SignupUseCase signupUseCase) {
        instance.signUpFeature = signupUseCase;
    }

    /**
     * The NativeSsoDomainUseCase is stored in googleSsoFeature.
     */
    public static void injectNativeSsoDomainUseCase(LoginActivity instance, NativeSsoDomainUseCase nativeSsoDomainUseCase) {
        instance.googleSsoFeature = nativeSsoDomainUseCase;
    }

    /**
     * The NonGoogleSsoChecker is stored in ssoWebFeature.
     */
    public static void injectWebSsoUseCase(LoginActivity instance, NonGoogleSsoChecker nonGoogleSsoChecker) {
        instance.ssoWebFeature = nonGoogleSsoChecker;
    }

    /**
     * The LoadLoggedInUserDataUseCase is stored in loadUserDataUseCase.
     */
    public static void injectLoadLoggedInUserDataUseCase(LoginActivity instance, LoadLoggedInUserDataUseCase loadLoggedInUserDataUseCase) {
        instance.loadUserDataUseCase = loadLoggedInUserDataUseCase;
    }

    /**
     * The feature toggle is stored in analyticsUseCase.
     */
    public static void injectAnalyticsUseCase(LoginActivity instance, AppsflyerFeatureToggle appsflyerFeatureToggle) {
        instance.analyticsUseCase = appsflyerFeatureToggle;
    }

    /**
     * Last in injectMembers' order; the consent repository is stored in consentStatusRepository.
     */
    public static void injectRiderConsentStatusRepository(LoginActivity instance, RiderConsentStatusRepository consentStatusRepository) {
        instance.consentStatusRepository = consentStatusRepository;
    }
}
