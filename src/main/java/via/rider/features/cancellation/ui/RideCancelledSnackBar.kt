/*
 * Creates the confirmation bar shown after a ride is cancelled. It renders a string resource
 * through the composable bar builder and announces the same text for accessibility. Every public
 * entry point delegates to showWithMessage and returns the bar unshown; show(view) and
 * create(view) use the single-ride completion message.
 */
package via.rider.features.cancellation.ui

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.annotation.StringRes
import com.google.android.material.snackbar.BaseTransientBottomBar
import hinwech.neumunster.R
import via.rider.infra.logging.ViaLogger

object RideCancelledSnackBar {
    private val logger = ViaLogger.getLogger(RideCancelledSnackBar::class.java)

    @JvmStatic
    fun show(view: View): PlexLegacySnackBar = showWithMessage(view)

    @JvmStatic
    fun show(view: View, @StringRes messageResId: Int): PlexLegacySnackBar = showWithMessage(view, messageResId)

    @JvmStatic
    fun create(view: View): PlexLegacySnackBar = showWithMessage(view)

    @JvmStatic
    fun showWithMessage(
        view: View,
        @StringRes messageResId: Int = R.string.single_ride_cancellation_complete_message,
    ): PlexLegacySnackBar {
        // The variable is declared before it is assigned so the content lambda can capture it.
        // Kotlin captures the var itself, so content composed after the assignment sees the bar
        // rather than null.
        var snackBar: PlexLegacySnackBar? = null

        snackBar =
            PlexLegacySnackBar.makeWithComposable(
                view,
                composableContent = {
                    RenderMessage(snackBar, messageResId)
                },
            )

        logger.debug("Showing RideCancelledSnackBar")
        // Once the caller's show() has attached the bar, accessibility focus moves to it and the
        // message is read aloud, because the composed text alone may not be announced.
        snackBar.addCallback(object : BaseTransientBottomBar.BaseCallback<PlexLegacySnackBar>() {
            override fun onShown(transientBottomBar: PlexLegacySnackBar) {
                transientBottomBar.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                // Reads the text from the anchor view's context, so the announcement matches the
                // resource passed to the composable.
                transientBottomBar.view.announceForAccessibility(view.context.getText(messageResId))
            }
        })

        return snackBar
    }
}
