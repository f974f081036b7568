/*
 * Horizontal clickable row built in code, holding a wrapping title and a trailing down-arrow icon;
 * callers set the title text and the arrow's visibility.
 */
package via.rider.components.pubtrans

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A clickable row: a title that may span several lines, and an arrow that hints at a picker. */
class MultilineSelectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val titleView = TextView(context)
    private val arrowView = ImageView(context).apply { setImageResource(android.R.drawable.arrow_down_float) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        // Zero width with weight 1 gives the title all the space the arrow leaves, so long text
        // wraps instead of pushing the arrow off the row.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(arrowView)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setArrowVisibility(visibility: Int) {
        arrowView.visibility = visibility
    }
}
