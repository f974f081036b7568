/*
 * Declares injection into GetStartedActivity; SplashInjector extends it.
 */
package via.rider.features.splash.ui;

public interface GetStartedActivityComponent {
    void inject(GetStartedActivity activity);
}
