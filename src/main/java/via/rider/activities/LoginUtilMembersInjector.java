/*
 * Sets the loginUtil field of a BaseSignupActivity from its provider, fetching a fresh value on
 * each injectMembers call. The web login button calls openSSOLogin through that field.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.util.login.LoginUtil;

public final class LoginUtilMembersInjector implements MembersInjector<BaseSignupActivity> {
  private final Provider<LoginUtil> loginUtilProvider;

  public LoginUtilMembersInjector(Provider<LoginUtil> loginUtilProvider) {
    this.loginUtilProvider = loginUtilProvider;
  }

  @Override
  public void injectMembers(BaseSignupActivity instance) {
    injectLoginUtil(instance, loginUtilProvider.get());
  }

  public static void injectLoginUtil(BaseSignupActivity baseSignupActivity, LoginUtil loginUtil) {
    baseSignupActivity.loginUtil = loginUtil;
  }
}
