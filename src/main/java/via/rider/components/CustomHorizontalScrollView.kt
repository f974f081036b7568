/*
 * Wraps HorizontalScrollView with a switch that, when off, makes both touch handlers return false.
 * The view then neither takes a gesture away from its children nor scrolls in response to one.
 */
package via.rider.components

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/** A horizontal scroll view the rider can be kept from scrolling (setScrollEnabled). */
class CustomHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * While disabled, the && skips the parent's intercept logic, so drags reach the children and
     * none is claimed for scrolling.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollEnabled && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollEnabled && super.onTouchEvent(ev)
}
