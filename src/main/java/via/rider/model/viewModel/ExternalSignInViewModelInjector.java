/*
 * Fills the injected fields of an AbstractBaseExternalSignInViewModel by hand. The constructor
 * stores one javax.inject Provider per dependency. injectMembers pulls a value from each provider
 * and hands it to a static setter that writes the matching protected field directly, which works
 * because both classes sit in the same package. A new @Inject field on the view model needs a
 * provider, a constructor parameter, a setter and a line in injectMembers here, or it stays null.
 */
package via.rider.model.viewModel;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.account.AccountRepository;
import via.rider.analytics.AnalyticsEventFactory;
import via.rider.analytics.usecase.AppsflyerFeatureToggle;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.jwt.domain.JwtRepository;
import via.rider.repository.LoginEmailRepository;

/**
 * Implements Dagger's MembersInjector, so it fills the fields of an already constructed view model
 * rather than creating one.
 */
public final class ExternalSignInViewModelInjector implements MembersInjector<AbstractBaseExternalSignInViewModel> {
    private final Provider<AccountRepository> accountRepositoryProvider;
    private final Provider<AnalyticsEventFactory> analyticsEventFactoryProvider;
    private final Provider<GetUserIdUseCase> getUserIdUseCaseProvider;
    private final Provider<AppsflyerFeatureToggle> appsflyerFeatureToggleProvider;
    private final Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider;
    private final Provider<JwtRepository> jwtRepositoryProvider;
    private final Provider<LoginEmailRepository> loginEmailRepositoryProvider;
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    /**
     * Each provider is stored untouched and is not queried until injectMembers runs.
     */
    public ExternalSignInViewModelInjector(Provider<AccountRepository> accountRepositoryProvider, Provider<AnalyticsEventFactory> analyticsEventFactoryProvider, Provider<GetUserIdUseCase> getUserIdUseCaseProvider, Provider<AppsflyerFeatureToggle> appsflyerFeatureToggleProvider, Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider, Provider<JwtRepository> jwtRepositoryProvider, Provider<LoginEmailRepository> loginEmailRepositoryProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.accountRepositoryProvider = accountRepositoryProvider;
        this.analyticsEventFactoryProvider = analyticsEventFactoryProvider;
        this.getUserIdUseCaseProvider = getUserIdUseCaseProvider;
        this.appsflyerFeatureToggleProvider = appsflyerFeatureToggleProvider;
        this.isUserJwtAuthenticatedUseCaseProvider = isUserJwtAuthenticatedUseCaseProvider;
        this.jwtRepositoryProvider = jwtRepositoryProvider;
        this.loginEmailRepositoryProvider = loginEmailRepositoryProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public void injectMembers(AbstractBaseExternalSignInViewModel instance) {
        setRiderAccount(instance, accountRepositoryProvider.get());
        setAnalyticsLogger(instance, analyticsEventFactoryProvider.get());
        setAuthenticationUseCase(instance, getUserIdUseCaseProvider.get());
        setAnalyticsUseCase(instance, appsflyerFeatureToggleProvider.get());
        setJwtUseCase(instance, isUserJwtAuthenticatedUseCaseProvider.get());
        setTokenManager(instance, jwtRepositoryProvider.get());
        setLoginEmailRepository(instance, loginEmailRepositoryProvider.get());
        setAnalyticsTracker(instance, analyticsTrackerProvider.get());
    }

    /**
     * Each static setter assigns exactly one field and can be called on its own, leaving the other
     * seven fields untouched.
     */
    public static void setRiderAccount(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AccountRepository accountRepository) {
        abstractBaseExternalSignInViewModel.riderAccount = accountRepository;
    }

    public static void setAnalyticsLogger(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AnalyticsEventFactory analyticsEventFactory) {
        abstractBaseExternalSignInViewModel.analyticsLogger = analyticsEventFactory;
    }

    /**
     * The GetUserIdUseCase set here supplies the user id under which onExistingUser keys the
     * help-info record.
     */
    public static void setAuthenticationUseCase(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, GetUserIdUseCase getUserIdUseCase) {
        abstractBaseExternalSignInViewModel.authenticationUseCase = getUserIdUseCase;
    }
    /**
     * Assigns the AppsflyerFeatureToggle into the field named analyticsUseCase. Field and setter
     * names differ from the type names, so match them by type when wiring.
     */
    public static void setAnalyticsUseCase(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AppsflyerFeatureToggle appsflyerFeatureToggle ) {
        abstractBaseExternalSignInViewModel.analyticsUseCase = appsflyerFeatureToggle;
    }


    public static void setJwtUseCase(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
        abstractBaseExternalSignInViewModel.jwtUseCase = isUserJwtAuthenticatedUseCase;
    }

    /**
     * JwtRepository lands in tokenManager, which onExistingUser uses to save rider tokens.
     */
    public static void setTokenManager(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, JwtRepository jwtRepository) {
        abstractBaseExternalSignInViewModel.tokenManager = jwtRepository;
    }

    public static void setLoginEmailRepository(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, LoginEmailRepository loginEmailRepository) {
        abstractBaseExternalSignInViewModel.loginEmailRepository = loginEmailRepository;
    }

    public static void setAnalyticsTracker(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AnalyticsTracker analyticsTracker) {
        abstractBaseExternalSignInViewModel.analyticsTracker = analyticsTracker;
    }


}
