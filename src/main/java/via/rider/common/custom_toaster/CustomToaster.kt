/*
 * Displays a composable as a short-lived overlay on the activity window that fades in, stays, then
 * fades out. showCustomToast wraps the content in a ComposeView that starts fully transparent and
 * picks layout params to match the container's type. It then schedules two tasks on one
 * main-thread Handler: an add-and-fade-in right away, and a fade-out timed to end when the
 * requested duration is up. The fade length comes from the total duration, and both edges use the
 * same length. The container is the window's decor view, shared by every toast this instance
 * shows.
 */
package via.rider.common.custom_toaster

import javax.inject.Inject
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelvevan.design_system.DesignSystemComponents

import via.rider.infra.logging.ViaLogger

/**
 * Shows a custom-designed, fading toast near the bottom of the screen.
 *
 * Pass the content of the toast as a composable lambda; the layout params wrap it so the toast
 * sizes to whatever composable is inside.
 */
class CustomToaster @Inject constructor(
    private val activity: FragmentActivity,
) {
    private val logger = ViaLogger.getLogger(CustomToaster::class.java)
    /**
     * Main-looper handler, so the view add, the animations and the removal run on the UI thread
     * even when showCustomToast is called from another thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Anchor the toast to the decor view so it overlays the whole window.
    private val container: ViewGroup = activity.window.decorView as ViewGroup

    companion object {
        /** Default gap between the composable's bottom and the bottom of the container. */
        private val defaultBottomMarginDp = 48.dp
    }

    /**
     * Timing example: durationMs 3500 gives a 500 ms fade, so the fade-in runs from 0 to 500 ms
     * and the fade-out is posted at 3000 ms and ends at 3500 ms.
     */
    fun showCustomToast(
        durationMs: Long = 3500,
        bottomMarginDp: Float = defaultBottomMarginDp.value,
        content: @Composable () -> Unit,
    ) {
        val composeView = ComposeView(activity).apply {
            // Starts invisible; fadeIn raises alpha to 1 only after the view is added.
            alpha = 0f
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                DesignSystemComponents {
                    content()
                }
            }
        }

        // If the params cannot be built, nothing has been posted yet, so the view is never added
        // to the container.
        try {
            composeView.layoutParams = createLayoutParams(bottomMarginDp)
        } catch (e: Exception) {
            logger.error("failed to set layout params; aborting the toast", e)
            return
        }

        // Fade animations are per-edge: a toast shorter than 1 s skips fading entirely.
        val fadeDurationMs = fadeDurationFor(durationMs)

        handler.post {
            fadeIn(this, composeView, fadeDurationMs)
        }
        // The delay counts from this call. For example, 1200 ms gives a 250 ms fade that starts at
        // 950 ms.
        handler.postDelayed(
            { fadeOut(fadeDurationMs, composeView, this) },
            durationMs - fadeDurationMs,
        )
    }

    /**
     * Thresholds: 2000 ms or more fades 500 ms per edge, 1000 to 1999 ms fades 250 ms, and
     * anything shorter does not fade.
     */
    private fun fadeDurationFor(displayDurationMs: Long): Long = when {
        displayDurationMs >= 2_000L -> 500L
        displayDurationMs >= 1_000L -> 250L
        else -> 0L
    }

    /**
     * Converts dp to pixels with the display density; for example, 48 dp at density 2.0 becomes 96
     * px, truncated by toInt.
     */
    private fun createLayoutParams(bottomMarginDp: Float): ViewGroup.MarginLayoutParams {
        val bottomMarginPx =
            (bottomMarginDp * container.context.resources.displayMetrics.density).toInt()
        // FrameLayout and RelativeLayout params also centre the toast horizontally. LinearLayout,
        // ConstraintLayout and the fallback set only the bottom margin, and ConstraintLayout also
        // pins the bottom to the parent.
        return when (container) {
            is FrameLayout -> FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = bottomMarginPx
            }

            is LinearLayout -> LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { this.bottomMargin = bottomMarginPx }

            is ConstraintLayout -> ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                this.bottomMargin = bottomMarginPx
            }

            is RelativeLayout -> RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                this.bottomMargin = bottomMarginPx
            }

            else -> ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { this.bottomMargin = bottomMarginPx }
        }
    }

    /**
     * Adding the view here rather than in showCustomToast keeps the change to the view hierarchy
     * on the main thread.
     */
    private fun fadeIn(outerThis: CustomToaster, composeView: ComposeView, duration: Long) {
        outerThis.container.addView(composeView)
        if (duration > 0L) {
            composeView.animate().alpha(1f).setDuration(duration).start()
        } else {
            composeView.alpha = 1f
        }
    }

    /**
     * With a zero duration the view is hidden and removed at once; otherwise removal is left to
     * the listener attached to the animation.
     */
    private fun fadeOut(duration: Long, composeView: ComposeView, outerThis: CustomToaster) {
        if (duration > 0L) {
            composeView.animate().alpha(0f).setDuration(duration)
                .setListener(ToastHideListener(outerThis, composeView))
                .start()
        } else {
            composeView.alpha = 0f
            outerThis.container.removeView(composeView)
        }
    }
}
