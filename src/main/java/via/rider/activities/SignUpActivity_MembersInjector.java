/*
 * Dagger MembersInjector for SignUpActivity. It keeps a provider for each of six dependencies, and
 * every injectMembers call takes one value from each and assigns them in order through static
 * helpers. Several helpers write fields named differently from the dependency, so check the target
 * field when renaming.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.authentication.domain.AuthDomainUseCase;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.signup.usecase.GetAccountAndCityAfterSignupUseCase;
import via.rider.features.user_engagement.core.UserEngagementTracker;
import via.rider.util.login.LoginUtil;

public final class SignUpActivity_MembersInjector implements MembersInjector<SignUpActivity> {
    private final Provider<UserEngagementTracker> engagementTrackerProvider;
    private final Provider<AuthDomainUseCase> authDomainUseCaseProvider;
    private final Provider<IsUserJwtAuthenticatedUseCase> jwtDomainUseCaseProvider;
    private final Provider<LoginUtil> loginUtilProvider;
    private final Provider<GetAccountAndCityAfterSignupUseCase> accountAndCityUseCaseProvider;
    private final Provider<PaymentClientsContainer> paymentMethodManagerProvider;

    public SignUpActivity_MembersInjector(Provider<UserEngagementTracker> engagementTrackerProvider, Provider<AuthDomainUseCase> authDomainUseCaseProvider, Provider<IsUserJwtAuthenticatedUseCase> jwtDomainUseCaseProvider, Provider<LoginUtil> loginUtilProvider, Provider<GetAccountAndCityAfterSignupUseCase> accountAndCityUseCaseProvider, Provider<PaymentClientsContainer> paymentMethodManagerProvider) {
        this.engagementTrackerProvider = engagementTrackerProvider;
        this.authDomainUseCaseProvider = authDomainUseCaseProvider;
        this.jwtDomainUseCaseProvider = jwtDomainUseCaseProvider;
        this.loginUtilProvider = loginUtilProvider;
        this.accountAndCityUseCaseProvider = accountAndCityUseCaseProvider;
        this.paymentMethodManagerProvider = paymentMethodManagerProvider;
    }

    /**
     * Fields are set in this order, and each provider's get() is called once per injection.
     */
    @Override
    public void injectMembers(SignUpActivity instance) {
        injectUserEngagementTracker(instance, engagementTrackerProvider.get());
        injectAuthDomainUseCase(instance, authDomainUseCaseProvider.get());
        injectJwtDomainUseCase(instance, jwtDomainUseCaseProvider.get());
        injectLoginUtil(instance, loginUtilProvider.get());
        injectAccountAndCityUseCase(instance, accountAndCityUseCaseProvider.get());
        injectPaymentMethodManager(instance, paymentMethodManagerProvider.get());
    }

    /**
     * Stores the engagement tracker in userEngagementTracker.
     */
    public static void injectUserEngagementTracker(SignUpActivity instance, UserEngagementTracker engagementTracker) {
        instance.userEngagementTracker = engagementTracker;
    }

    /**
     * Stores the AuthDomainUseCase in the authFlowChecker field.
     */
    public static void injectAuthDomainUseCase(SignUpActivity instance, AuthDomainUseCase authDomainUseCase) {
        instance.authFlowChecker = authDomainUseCase;
    }

    /**
     * Stores the JWT check in the jwtRepository field.
     */
    public static void injectJwtDomainUseCase(SignUpActivity instance, IsUserJwtAuthenticatedUseCase jwtDomainUseCase) {
        instance.jwtRepository = jwtDomainUseCase;
    }

    public static void injectLoginUtil(SignUpActivity instance, LoginUtil loginUtil) {
        instance.loginUtil = loginUtil;
    }

    /**
     * Stores the account-and-city use case in accountAndCityUseCase.
     */
    public static void injectAccountAndCityUseCase(SignUpActivity instance, GetAccountAndCityAfterSignupUseCase accountAndCityUseCase) {
        instance.accountAndCityUseCase = accountAndCityUseCase;
    }

    /**
     * Stores the payment clients container in the paymentProvider field.
     */
    public static void injectPaymentMethodManager(SignUpActivity instance, PaymentClientsContainer paymentMethodManager) {
        instance.paymentProvider = paymentMethodManager;
    }
}
