/*
 * Runs when the bottom sheet's slide-in animation ends or is cancelled, and asks the consent intro
 * fragment in the sheet's activity to re-check its scroll state. If the context is not a
 * FragmentActivity or the fragment is not found, it does nothing.
 */
package via.rider.features.consent_manager.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.fragment.app.FragmentActivity

import hinwech.neumunster.R

import via.rider.features.consent_manager.fragment.ConsentManagerIntroFragment

class ShowAnimationEndListener(
    private val simpleConsentBottomSheet: ConsentManagerIntroBottomSheet,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val fragment =
            (simpleConsentBottomSheet.context as? FragmentActivity)
                ?.supportFragmentManager
                ?.findFragmentById(R.id.consentManagerFragment)

        (fragment as? ConsentManagerIntroFragment)?.checkScrollState()
    }
}
