package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text that, when its text is wider than the view, lowers its text size step by step
 * down to the minimum size (setMinTextSize, in sp) until it fits.
 */
class SizeAdjustingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var minTextSizePx = 0f
    private var maxTextSizePx = textSize

    init {
        maxLines = 1
    }

    fun setMinTextSize(minTextSizeSp: Float) {
        minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSizeSp, resources.displayMetrics)
        requestLayout()
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        maxTextSizePx = textSize
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val available = width - compoundPaddingLeft - compoundPaddingRight
        if (available <= 0) return
        val paint = paint
        var size = maxTextSizePx
        paint.textSize = size
        while (size > minTextSizePx && paint.measureText(text.toString()) > available) {
            size = maxOf(minTextSizePx, size - 1f)
            paint.textSize = size
        }
        if (size != textSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }
}
