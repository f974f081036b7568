package via.rider.features.splash.ui.legacy;

import androidx.fragment.app.Fragment;

import via.rider.infra.logging.ViaLogger;

/**
 * A page of the legacy splash. Each names itself for the logs of the splash flow.
 */
public abstract class BaseSplashFragment extends Fragment {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseSplashFragment.class);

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
