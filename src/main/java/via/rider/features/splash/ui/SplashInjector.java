/*
 * Groups the splash injectors; adds nothing beyond GetStartedActivity injection.
 */
package via.rider.features.splash.ui;

public interface SplashInjector extends GetStartedActivityComponent {
}
