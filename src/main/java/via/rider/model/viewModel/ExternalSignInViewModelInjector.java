package via.rider.model.viewModel;

import dagger.MembersInjector;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.account.AccountRepository;
import via.rider.analytics.AnalyticsEventFactory;
import via.rider.analytics.usecase.AppsflyerFeatureToggle;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.authentication.jwt.domain.JwtRepository;
import via.rider.repository.LoginEmailRepository;

/**
 * Static setters that fill the base view model's protected dependencies one field at a time. A
 * setter that is never called leaves its field null, and any method using that field throws.
 */
public final class ExternalSignInViewModelInjector implements MembersInjector<AbstractBaseExternalSignInViewModel> {
    /**
     * Needed by onExistingUser to store the credentials.
     */
    public static void setRiderAccount(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AccountRepository accountRepository) {
        abstractBaseExternalSignInViewModel.riderAccount = accountRepository;
    }

    public static void setAnalyticsLogger(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AnalyticsEventFactory analyticsEventFactory) {
        abstractBaseExternalSignInViewModel.analyticsLogger = analyticsEventFactory;
    }

    public static void setAuthenticationUseCase(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, GetUserIdUseCase getUserIdUseCase) {
        abstractBaseExternalSignInViewModel.authenticationUseCase = getUserIdUseCase;
    }
    public static void setAnalyticsUseCase(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AppsflyerFeatureToggle appsflyerFeatureToggle ) {
        abstractBaseExternalSignInViewModel.analyticsUseCase = appsflyerFeatureToggle;
    }


    /**
     * Read by both trackLoginSuccess and trackGoogleLoginSuccess when building the SignUpEvent.
     */
    public static void setJwtUseCase(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
        abstractBaseExternalSignInViewModel.jwtUseCase = isUserJwtAuthenticatedUseCase;
    }

    /**
     * Needed by onExistingUser to save rider tokens.
     */
    public static void setTokenManager(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, JwtRepository jwtRepository) {
        abstractBaseExternalSignInViewModel.tokenManager = jwtRepository;
    }

    public static void setLoginEmailRepository(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, LoginEmailRepository loginEmailRepository) {
        abstractBaseExternalSignInViewModel.loginEmailRepository = loginEmailRepository;
    }

    /**
     * Tracks the legacy login event and the sign-up event in the base view model.
     */
    public static void setAnalyticsTracker(AbstractBaseExternalSignInViewModel abstractBaseExternalSignInViewModel, AnalyticsTracker analyticsTracker) {
        abstractBaseExternalSignInViewModel.analyticsTracker = analyticsTracker;
    }


}
