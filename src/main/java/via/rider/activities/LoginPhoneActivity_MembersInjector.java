/*
 * Dagger MembersInjector for LoginPhoneActivity: each injectMembers call takes one value from each
 * provider and assigns the SSO checker first and the login helper second, through the static
 * helpers.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.authentication.external.domain.sso_web.NonGoogleSsoChecker;
import via.rider.util.login.LoginUtil;

public final class LoginPhoneActivity_MembersInjector implements MembersInjector<LoginPhoneActivity> {
    private final Provider<NonGoogleSsoChecker> ssoWebCheckerProvider;
    private final Provider<LoginUtil> loginHelperProvider;

    public LoginPhoneActivity_MembersInjector(Provider<NonGoogleSsoChecker> ssoWebCheckerProvider, Provider<LoginUtil> loginHelperProvider) {
        this.ssoWebCheckerProvider = ssoWebCheckerProvider;
        this.loginHelperProvider = loginHelperProvider;
    }

    @Override
    public void injectMembers(LoginPhoneActivity instance) {
        injectSsoWebHandler(instance, ssoWebCheckerProvider.get());
        injectLoginUtil(instance, loginHelperProvider.get());
    }

    /**
     * The NonGoogleSsoChecker is written to the field named ssoAuthenticator.
     */
    public static void injectSsoWebHandler(LoginPhoneActivity instance, NonGoogleSsoChecker ssoWebChecker) {
        instance.ssoAuthenticator = ssoWebChecker;
    }

    /**
     * The LoginUtil is written to the loginUtil field.
     */
    public static void injectLoginUtil(LoginPhoneActivity instance, LoginUtil loginHelper) {
        instance.loginUtil = loginHelper;
    }
}
