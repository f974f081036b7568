/*
 * Speaks a loading-started or loading-finished message through the given view's accessibility
 * announcement, choosing which string resource to use from the visibility flag.
 */
package via.rider.common.accessibility.interactors

import android.view.View

import hinwech.neumunster.R

import via.rider.ViaRiderApplication

class LoadingAccessibilityAnnouncer(private val app: ViaRiderApplication) {

    fun announceLoading(view: View, isVisible: Boolean) {
        if (isVisible) {
            view.announceForAccessibility(app.getString(R.string.talkback_loading_started))
        } else {
            view.announceForAccessibility(app.getString(R.string.talkback_loading_finished))
        }
    }
}
