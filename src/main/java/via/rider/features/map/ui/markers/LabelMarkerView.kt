/*
 * Draws a text label into a bitmap sized to fit the text plus padding and border. calculateSize
 * turns the sp and dp constants into pixels and measures the text. The lazy bitmap reuses that
 * size to draw a white pill, then its border, then the centred text.
 */
package via.rider.features.map.ui.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.Size
import android.util.TypedValue
import androidx.annotation.ColorInt
import kotlin.math.ceil

/** A pill-shaped map label (such as the walking-time chip): the text on white, framed in [borderColor]. */
data class LabelMarkerView(
    val context: Context,
    val text: String,
    @ColorInt val borderColor: Int,
) {
    private fun px(unit: Int, value: Float) = TypedValue.applyDimension(unit, value, context.resources.displayMetrics)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = px(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP)
        textAlign = Paint.Align.CENTER
    }
    private val strokeWidth = px(TypedValue.COMPLEX_UNIT_DIP, BORDER_DP)
    private val paddingH = px(TypedValue.COMPLEX_UNIT_DIP, PADDING_H_DP)
    private val paddingV = px(TypedValue.COMPLEX_UNIT_DIP, PADDING_V_DP)

    /** The label's size in pixels, without drawing it. */
    fun calculateSize(): Size {
        val metrics = textPaint.fontMetrics
        // Each side gets padding plus stroke. At density 1, text 60 px wide gives ceil(60 + 2 × (8
        // + 1.5)) = 79 px.
        val width = ceil(textPaint.measureText(text) + 2 * (paddingH + strokeWidth)).toInt()
        val height = ceil(metrics.descent - metrics.ascent + 2 * (paddingV + strokeWidth)).toInt()
        // Each side is clamped to at least 1 pixel, because createBitmap rejects zero dimensions.
        return Size(width.coerceAtLeast(1), height.coerceAtLeast(1))
    }

    fun getLabelSize(): Size = calculateSize()

    val bitmap: Bitmap by lazy {
        val size = calculateSize()
        Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            // A stroke is centred on its path, so insetting the rectangle by half the stroke width
            // keeps the whole border inside the bitmap.
            val half = strokeWidth / 2
            val rect = RectF(half, half, size.width - half, size.height - half)
            // A radius of half the height turns the short sides into semicircles, which gives the
            // pill shape.
            val radius = rect.height() / 2
            canvas.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
            // The fill is drawn before the stroke so the border lies on top of it.
            canvas.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = borderColor
                strokeWidth = this@LabelMarkerView.strokeWidth
            })
            // Ascent is negative, so subtracting the mean of descent and ascent places the glyph
            // box's middle on the bitmap's vertical centre.
            val baseline = size.height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(text, size.width / 2f, baseline, textPaint)
        }
    }

    private companion object {
        const val TEXT_SIZE_SP = 12f
        const val BORDER_DP = 1.5f
        const val PADDING_H_DP = 8f
        const val PADDING_V_DP = 4f
    }
}
