package via.rider.features.splash.ui;

/** Listed on the fragment component; no fragment injects through it yet. */
public interface SplashFragmentInjector {
}
