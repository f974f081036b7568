package via.rider.activities;

/**
 * Entry point that fills the dependencies of a LoginActivity.
 */
public interface LoginActivityInjector2 {
    void injectLoginActivity(LoginActivity activity);
}
