package via.rider.features.splash.ui.legacy

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import hinwech.neumunster.R
import via.rider.model.ProfileDeeplink

/**
 * The legacy (V1) splash of GetStartedActivity: the template splash while the app loads, then the
 * onboarding pages once the start screen is asked for.
 */
class SplashContainerFragment : Fragment(R.layout.activity_splash) {
    /** The profile link the app was opened with; GetStartedActivity sets it before committing. */
    private var profileDeeplink: ProfileDeeplink? = null

    fun getProfileDeeplink(): ProfileDeeplink? = profileDeeplink

    fun setProfileDeeplink(profileDeeplink: ProfileDeeplink?) {
        this.profileDeeplink = profileDeeplink
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, SplashTemplateFragment()).commitNow()
        }
    }

    /** Replaces the splash with the onboarding pages; a second call keeps the pages shown. */
    fun showStartScreen() {
        if (childFragmentManager.findFragmentById(R.id.fragment_container) is LegacyOnboardingFragment) return
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, LegacyOnboardingFragment()).commitAllowingStateLoss()
    }
}
