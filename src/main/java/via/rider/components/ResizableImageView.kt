/*
 * Measures the view at the width it is offered and takes the height from the drawable's aspect
 * ratio, ignoring the height spec.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/** An image as wide as its view, with the height its aspect ratio gives. */
class ResizableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val image = drawable
        // With no drawable, or a size of 0 or less, there is no ratio to divide by, so normal
        // measuring applies.
        if (image == null || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Integer math, truncated: a 400×300 drawable offered 1080 px gives 1080 * 300 / 400 = 810
        // px.
        val height = width * image.intrinsicHeight / image.intrinsicWidth
        setMeasuredDimension(width, height)
    }
}
