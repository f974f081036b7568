package via.rider.activities;

import dagger.b;

import via.rider.util.login.LoginUtil;

/**
 * Sets loginUtil, which must be in place before the web login button is clicked.
 */
public final class LoginUtilMembersInjector implements b<BaseSignupActivity> {
  public static void injectLoginUtil(BaseSignupActivity baseSignupActivity, LoginUtil loginUtil) {
    baseSignupActivity.loginUtil = loginUtil;
  }
}
