package via.rider.features.splash.ui.legacy;

/** Listed on the fragment component; no fragment injects through it yet. */
public interface LegacySplashMembersInjector {
}
