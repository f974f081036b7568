package via.rider.features.splash.ui.legacy;

/** The fragment component's injector for the legacy onboarding page. */
public interface LegacySplashInjector {
    void injectLegacyOnboardingFragment(LegacyOnboardingFragment fragment);
}
