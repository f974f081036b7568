/*
 * Base for the legacy splash pages: each logs its screen name when started and destroyed, and has
 * its members injected on first attach. The fragment component comes from a lazily built component
 * manager, and onAttach casts that component to LegacySplashInjector to inject this fragment as a
 * LegacyOnboardingFragment.
 */
package via.rider.features.splash.ui.legacy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import via.rider.infra.logging.ViaLogger;

/**
 * A page of the legacy splash. Each names itself for the logs of the splash flow. Once attached to its (injected)
 * activity, LegacyOnboardingFragment's members are injected through the fragment component.
 */
public abstract class BaseSplashFragment extends Fragment implements GeneratedComponentManagerHolder {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseSplashFragment.class);
    private FragmentComponentManager componentManager;
    /**
     * Set on the first onAttach, so a fragment that is detached and attached again is not injected
     * a second time.
     */
    private boolean injected = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            ((LegacySplashInjector) generatedComponent()).injectLegacyOnboardingFragment((LegacyOnboardingFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // Built on first use and reused afterwards, so every generatedComponent call goes through
        // the same manager.
        if (componentManager == null) {
            componentManager = new FragmentComponentManager(this);
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Name used in both log lines; each subclass supplies its own.
     */
    public abstract String getScreenName();

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("Splash screen shown: " + getScreenName());
    }

    @Override
    public void onDestroy() {
        logger.debug("Splash screen destroyed: " + getScreenName());
        super.onDestroy();
    }
}
