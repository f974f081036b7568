/*
 * Fills the two injectable fields of a ChangePasswordActivity. injectMembers takes one value from
 * each provider and passes it to the matching static setter, which writes the activity's field
 * directly. The static setters can also be called alone to set a single field without going
 * through the providers.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.util.login.LoginUtil;

public final class ChangePasswordActivityMembersInjector implements MembersInjector<ChangePasswordActivity> {
    private final Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider;
    private final Provider<LoginUtil> loginUtilProvider;

    public ChangePasswordActivityMembersInjector(Provider<IsUserJwtAuthenticatedUseCase> isUserJwtAuthenticatedUseCaseProvider, Provider<LoginUtil> loginUtilProvider) {
        this.isUserJwtAuthenticatedUseCaseProvider = isUserJwtAuthenticatedUseCaseProvider;
        this.loginUtilProvider = loginUtilProvider;
    }

    @Override
    public void injectMembers(ChangePasswordActivity instance) {
        // Each provider is asked on every injectMembers call, so whether the activity gets a
        // shared or a fresh instance depends on how that provider was bound.
        injectAuthenticator(instance, isUserJwtAuthenticatedUseCaseProvider.get());
        injectLoginUtil(instance, loginUtilProvider.get());
    }

    public static void injectAuthenticator(
        ChangePasswordActivity instance,
        IsUserJwtAuthenticatedUseCase isUserJwtAuthenticatedUseCase) {
        instance.isUserJwtAuthenticatedUseCase = isUserJwtAuthenticatedUseCase;
    }

    public static void injectLoginUtil(
            ChangePasswordActivity instance, LoginUtil loginUtil) {
        instance.loginUtil = loginUtil;
    }
}
