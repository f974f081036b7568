package via.rider.statemachine

import android.view.View

/**
 * A view's visibility, and whether a change to it is animated.
 */
enum class AnimatedVisibility(private val androidVisibility: Int, private val animated: Boolean) {
    VISIBLE(View.VISIBLE, false),
    GONE(View.GONE, false),
    ANIMATE_VISIBLE(View.VISIBLE, true),
    ANIMATE_INVISIBLE(View.INVISIBLE, true),
    ANIMATE_GONE(View.GONE, true);

    fun getAndroidVisibility(): Int = androidVisibility

    fun isAnimated(): Boolean = animated
}
