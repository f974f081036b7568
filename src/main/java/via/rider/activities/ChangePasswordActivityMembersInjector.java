package via.rider.activities;

import dagger.b;

import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase;
import via.rider.util.login.LoginUtil;

/**
 * Writes fields directly, so the target fields on ChangePasswordActivity must not be private.
 */
public final class ChangePasswordActivityMembersInjector implements b<ChangePasswordActivity> {

    /**
     * Despite its name, this sets isUserJwtAuthenticatedUseCase; there is no authenticator field.
     */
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
