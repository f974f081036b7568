/*
 * Builds a Material transient bottom bar whose body is any view or composable instead of the stock
 * text. A composable is wrapped in a ComposeView themed by PlexComponents and then passed to the
 * view-based path. That path inflates the library's snackbar content layout, hides its text,
 * appends the content, and attaches it to a parent found by walking up from the anchor view. The
 * animation callback scales that layout in and out, and callers get an unshown bar that they must
 * show() themselves.
 */
package via.rider.features.cancellation.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.pelvevan.design_system.PlexComponents
import io.smooch.ui.R

class PlexLegacySnackBar private constructor(
    parent: ViewGroup,
    content: View,
    contentViewCallback: SnackContentCallback,
) : BaseTransientBottomBar<PlexLegacySnackBar>(parent, content, contentViewCallback) {
    companion object {
        /**
         * These attributes are read with obtainStyledAttributes, so each index constant below must
         * match the position of its attribute in this array.
         */
        private val STYLE_ATTRS =
            intArrayOf(
                R.attr.snackbarButtonStyle,
                R.attr.snackbarTextViewStyle,
            )
        private const val SNACKBAR_BUTTON_STYLE_ATTR = 0
        private const val SNACKBAR_TEXT_STYLE_ATTR = 1

        @SuppressLint("RestrictedApi")
        fun makeWithContentView(
            view: View,
            content: View,
            duration: Int,
        ): PlexLegacySnackBar {
            val parent = findSuitableParent(view)
            val context = view.context
            val inflater = LayoutInflater.from(context)
            // The Material layout is used only when the theme defines both snackbar styles;
            // otherwise the older design layout is inflated.
            val layoutId: Int =
                if (hasSnackbarStyles(context)) {
                    R.layout.mtrl_layout_snackbar_include
                } else {
                    R.layout.design_layout_snackbar_include
                }

            // It is inflated with attachToRoot false, so it gets the parent's layout params but is
            // not added to the parent here; the bar adds it when shown.
            val innerContent = inflater.inflate(layoutId, parent, false) as SnackbarContentLayout
            // Hide the text element since we'll be using content passed in.
            innerContent.findViewById<View>(R.id.snackbar_text).visibility = View.GONE

            innerContent.addView(content)

            // The callback animates the inner layout, so the hidden text view and the added
            // content scale together.
            val contentViewCallback = SnackContentCallback(innerContent)
            val snackBar = PlexLegacySnackBar(parent!!, innerContent, contentViewCallback)
            val snackBarView = snackBar.getView()
            // Clears the padding of the bar's outer view so the supplied content reaches its
            // edges.
            snackBarView.setPadding(0, 0, 0, 0)
            snackBar.setDuration(duration)
            return snackBar
        }

        fun makeWithComposable(
            view: View,
            composableContent: @Composable () -> Unit,
            duration: Int = 5000,
        ): PlexLegacySnackBar {
            val context = view.context
            // The composition is disposed when the lifecycle of the view tree it is attached to is
            // destroyed, not when the bar is dismissed.
            val viewChild = ComposeView(context)
            viewChild.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )

            viewChild.setContent {
                PlexComponents {
                    composableContent()
                }
            }

            return makeWithContentView(view, viewChild, duration)
        }

        private fun findSuitableParent(view: View): ViewGroup? {
            var curView: View? = view
            // Current parent might not be the CoordinatorLayout we need but we need to retrieve it from somewhere in the view
            // hierarchy of the anchor

            var fallback: ViewGroup? = null
            // Walks from the anchor up to the root. A CoordinatorLayout is returned at once, and
            // the window's content frame ends the search. Any other FrameLayout replaces the
            // fallback, so the outermost one is kept. Example: an anchor inside FrameLayout A
            // inside FrameLayout B, with no content frame above, gives B; with no FrameLayout at
            // all the result is null.
            do {
                when (curView) {
                    is CoordinatorLayout -> {
                        // We've found a CoordinatorLayout, use it
                        return curView
                    }

                    is FrameLayout -> {
                        if (curView.id == android.R.id.content) {
                            // If we've hit the decor content view, then we didn't find a CoL in the
                            // hierarchy,
                            // so use it.
                            return curView
                        } else {
                            // It's not the content view but we'll use it as our fallback
                            fallback = curView
                        }
                    }
                }

                if (curView != null) {
                    // Else, we will loop and crawl up the view hierarchy and try to find a parent
                    val parent = curView.parent
                    // A parent that is not a View, such as the view root, ends the loop.
                    curView = if (parent is View) parent else null
                }
            } while (curView != null)

            // If we reach here then we didn't find a CoL or a suitable content view so we'll fallback
            return fallback
        }

        @SuppressLint("ResourceType")
        private fun hasSnackbarStyles(context: Context): Boolean {
            // A missing attribute resolves to -1, so one absent style is enough to return false.
            // The array is recycled before returning.
            val a = context.obtainStyledAttributes(STYLE_ATTRS)
            val buttonStyleResId = a.getResourceId(SNACKBAR_BUTTON_STYLE_ATTR, -1)
            val textStyleResId = a.getResourceId(SNACKBAR_TEXT_STYLE_ATTR, -1)
            a.recycle()
            return buttonStyleResId != -1 && textStyleResId != -1
        }
    }

    /**
     * Animates only the vertical scale of the content, using the delay and duration that the bar
     * passes in for its show and hide animations.
     */
    private class SnackContentCallback(
        private val contentView: View,
    ) : BaseTransientBottomBar.ContentViewCallback {
        override fun animateContentIn(
            delay: Int,
            duration: Int,
        ) {
            ViewCompat.setScaleY(contentView, 0f)
            ViewCompat
                .animate(contentView)
                .scaleY(1f)
                .setDuration(duration.toLong())
                .setStartDelay(delay.toLong())
        }

        override fun animateContentOut(
            delay: Int,
            duration: Int,
        ) {
            ViewCompat.setScaleY(contentView, 1f)
            ViewCompat
                .animate(contentView)
                .scaleY(0f)
                .setDuration(duration.toLong())
                .setStartDelay(delay.toLong())
        }
    }
}
