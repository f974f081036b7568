package via.rider.features.splash.ui

import javax.inject.Inject

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import hinwech.neumunster.R
import kotlinx.coroutines.delay
import via.rider.features.splash.ui.legacy.SplashTemplateFragment
import via.rider.features.splash.usecase.SplashV2Toggle
import via.rider.infra.logging.ViaLogger

/**
 * Presenter for the splash overlay.
 *
 * Shows a splash fragment inside a container view that sits on top
 * of the host activity (as opposed to the OS-managed
 * `androidx.core.splashscreen` launch surface installed by
 * [SplashScreenInstaller]).
 *
 * Picks between [GetStartedFragment] (Splash V2) and
 * [SplashTemplateFragment] (V1 fallback) at `show` time, then:
 *
 * - `show(fragmentManager, splashContainer)`: makes the container
 *   visible and commits the chosen fragment; duplicate calls are ignored.
 * - `animateAndHide(fragmentManager)`: asks the V2 fragment to play
 *   its exit animation (no-op for V1), waits for it to finish, then
 *   hides the container and removes the fragment.
 *
 * @param shouldUseSplashV2UseCase [SplashV2Toggle] deciding whether
 * V1 or V2 is in play.
 */
class ViaSplashOverlayPresenter @Inject constructor(
    private val shouldUseSplashV2UseCase: SplashV2Toggle,
) {
    private var splashContainer: View? = null
    /**
     * Set by show and cleared only at the end of animateAndHide, so a show call made during the
     * 350 ms exit wait is still ignored.
     */
    private var isSplashShowing = false

    /**
     * Creates the splash fragment for the current
     * [shouldUseSplashV2UseCase] state: a fresh [GetStartedFragment]
     * for V2, the legacy [SplashTemplateFragment] for V1.
     */
    private fun createSplashFragment(): Fragment {
        return if (shouldUseSplashV2UseCase.isSplashV2Enabled()) {
            GetStartedFragment()
        } else {
            SplashTemplateFragment()
        }
    }

    /**
     * Plays the splash overlay's exit animation, then hides the
     * container view and removes the fragment from [fragmentManager].
     *
     * For Splash V2, the [GetStartedFragment] is asked to exit and
     * the call waits 350 ms for its animation. For V1 there is no
     * wait.
     *
     * @param fragmentManager The FragmentManager that owns the
     * splash fragment.
     */
    suspend fun animateAndHide(fragmentManager: FragmentManager) {
        logger.debug("Animating splash overlay exit, useNewSplash=${shouldUseSplashV2UseCase.isSplashV2Enabled()}")

        if (shouldUseSplashV2UseCase.isSplashV2Enabled()) {
            val existingFragment =
                fragmentManager.findFragmentByTag(SPLASH_FRAGMENT_TAG)
            (existingFragment as? GetStartedFragment)?.requestExit()
            // Suspends without blocking the thread. The container is hidden only after this, so
            // the exit animation stays visible. The wait happens even when no GetStartedFragment
            // is found under the tag.
            delay(ANIMATION_COMPLETION_DELAY)
        }

        logger.debug("Hiding splash overlay")
        // This is null if show was never called; the tagged fragment is still removed below.
        splashContainer?.visibility = View.GONE

        // Remove splash fragment after animation
        fragmentManager
            .findFragmentByTag(SPLASH_FRAGMENT_TAG)
            ?.let { fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }

        isSplashShowing = false
    }

    /**
     * Reveals the splash overlay and commits the appropriate
     * fragment into it.
     *
     * A duplicate call while already showing is a no-op (with a
     * `DEBUG` log).
     *
     * @param fragmentManager The FragmentManager that should own the
     * splash fragment.
     * @param splashContainer The container [View] placed on top of
     * the rest of the activity.
     */
    fun show(
        fragmentManager: FragmentManager,
        splashContainer: View,
    ) {
        if (isSplashShowing) {
            logger.debug("Splash overlay already showing, skipping duplicate call")
            return
        }

        // The flag is raised before anything is committed, so a repeated call returns early even
        // if this one fails partway.
        isSplashShowing = true
        this.splashContainer = splashContainer

        logger.debug("Showing splash overlay, useNewSplash=${shouldUseSplashV2UseCase.isSplashV2Enabled()}")

        splashContainer.visibility = View.VISIBLE
        val splashFragment = createSplashFragment()

        // The fragment is committed under SPLASH_FRAGMENT_TAG so animateAndHide can find it again.
        // commitAllowingStateLoss does not throw after state is saved, but the change can be lost
        // if the activity is restored.
        fragmentManager
            .beginTransaction()
            .replace(
                R.id.splashOverlayContainer,
                splashFragment,
                SPLASH_FRAGMENT_TAG,
            )
            .commitAllowingStateLoss()
    }

    companion object {
        private val logger = ViaLogger.getLogger(ViaSplashOverlayPresenter::class.java)

        /**
         * Both show and animateAndHide use this tag, so the fragment is found only through it.
         */
        private const val SPLASH_FRAGMENT_TAG = "map_activity_splash_fragment"

        /** Wait for the V2 exit animation, in milliseconds. */
        private const val ANIMATION_COMPLETION_DELAY = 350L
    }
}
