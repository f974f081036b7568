package via.rider.activities;

import dagger.MembersInjector;

import via.rider.features.authentication.external.domain.sso_web.NonGoogleSsoChecker;
import via.rider.util.login.LoginUtil;

/**
 * Static setters that write each dependency straight into a LoginPhoneActivity field, overwriting
 * it.
 */
public final class LoginPhoneActivity_MembersInjector implements MembersInjector<LoginPhoneActivity> {
    public static void injectSsoWebHandler(LoginPhoneActivity instance, NonGoogleSsoChecker ssoWebChecker) {
        instance.ssoAuthenticator = ssoWebChecker;
    }

    public static void injectLoginUtil(LoginPhoneActivity instance, LoginUtil loginHelper) {
        instance.loginUtil2 = loginHelper;
    }
}
