package via.rider.common.custom_toaster

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

/** Takes a toast's view off the screen once its fade-out has finished. */
class ToastHideListener(private val toaster: CustomToaster, private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
