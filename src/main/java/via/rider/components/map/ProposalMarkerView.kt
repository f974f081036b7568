/*
 * Builds a proposal's origin or destination marker as a bitmap drawn straight onto a canvas, with
 * no view hierarchy. The constructor values fix the paints, pixel sizes, pin drawable and the
 * title and description strings once. cardWidth and cardHeight measure those strings,
 * calculateSize adds the pin and the gap, and bitmap draws at the positions the same helpers give.
 * A marker without any text is just the pin, and because bitmap is lazy it is drawn once per
 * instance.
 */
package via.rider.components.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Size
import android.util.TypedValue
import androidx.core.content.ContextCompat
import hinwech.neumunster.R
import kotlin.math.ceil
import kotlin.math.max
import via.rider.frontend.entity.ride.RideSupplier

/**
 * The origin or destination marker of a proposal: a white card with the address ([titleStr]) and
 * the description above the origin/destination pin. The card is at least [walkTime] pixels wide,
 * the width of the walking-time chip shown with it, so the two line up.
 */
data class ProposalMarkerView(
    val context: Context,
    val titleStr: String?,
    val descriptionStr: String?,
    val markerType: ProposalMarkerType,
    val rideSupplier: RideSupplier?,
    val walkTime: Int,
) {
    enum class ProposalMarkerType {
        ORIGIN,
        DESTINATION,
    }

    /**
     * Converts a value in the given TypedValue unit (SP or DIP here) to pixels with this context's
     * display metrics, so sizes follow screen density and, for SP, the font scale.
     */
    private fun px(unit: Int, value: Float) = TypedValue.applyDimension(unit, value, context.resources.displayMetrics)

    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = px(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZE_SP)
        typeface = Typeface.DEFAULT_BOLD
    }
    private val descriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = px(TypedValue.COMPLEX_UNIT_SP, DESCRIPTION_SIZE_SP)
    }
    private val padding = px(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP)
    private val gap = px(TypedValue.COMPLEX_UNIT_DIP, GAP_DP)

    private val pin = ContextCompat.getDrawable(
        context,
        if (markerType == ProposalMarkerType.ORIGIN) R.drawable.ic_marker_top_origin else R.drawable.ic_marker_top_destination,
    )

    /**
     * A blank address counts as missing, so it adds neither a line nor width to the card.
     */
    private val title: String? = titleStr?.takeIf { it.isNotBlank() }

    /** The description, followed by the supplier's name for rides not supplied by the service itself. */
    private val description: String? = listOfNotNull(
        descriptionStr?.takeIf { it.isNotBlank() },
        rideSupplier?.takeIf { it != RideSupplier.VIA }?.let { context.getString(it.textId) },
    ).takeIf { it.isNotEmpty() }?.joinToString(" · ")

    private fun lineHeight(paint: Paint) = paint.fontMetrics.let { it.descent - it.ascent }

    private fun cardWidth(): Float {
        // Takes the wider of the two text lines, or 0 when both are missing; for example, a 120 px
        // title, a 90 px description and 16 px padding give 152 px, which a walkTime of 180 raises
        // to 180.
        val textWidth = max(title?.let { titlePaint.measureText(it) } ?: 0f, description?.let { descriptionPaint.measureText(it) } ?: 0f)
        return max(textWidth + 2 * padding, walkTime.toFloat())
    }

    private fun cardHeight(): Float {
        val lines = listOfNotNull(title?.let { lineHeight(titlePaint) }, description?.let { lineHeight(descriptionPaint) })
        // With neither title nor description the card has no height, so calculateSize adds no gap
        // and bitmap draws no card.
        return if (lines.isEmpty()) 0f else lines.sum() + 2 * padding
    }

    /** The marker's size in pixels, without drawing it. */
    fun calculateSize(): Size {
        val pinWidth = pin?.intrinsicWidth ?: 0
        val pinHeight = pin?.intrinsicHeight ?: 0
        val cardHeight = cardHeight()
        val width = ceil(max(cardWidth(), pinWidth.toFloat())).toInt()
        val height = ceil(cardHeight + (if (cardHeight > 0) gap else 0f) + pinHeight).toInt()
        // Each side is rounded up and kept at 1 or more, since Bitmap.createBitmap rejects a zero
        // width or height; a missing pin counts as 0 by 0.
        return Size(width.coerceAtLeast(1), height.coerceAtLeast(1))
    }

    /** The marker drawn into a bitmap; the tip of the pin is at the bottom centre. */
    val bitmap: Bitmap by lazy {
        val size = calculateSize()
        Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            val cardHeight = cardHeight()
            if (cardHeight > 0) {
                val cardWidth = cardWidth()
                // Centres the card in the bitmap; when the pin is wider than the card, left is
                // positive.
                val left = (size.width - cardWidth) / 2
                val rect = RectF(left, 0f, left + cardWidth, cardHeight)
                val radius = px(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP)
                canvas.drawRoundRect(rect, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
                var y = padding
                // Subtracting the ascent puts each text's top at y, so the title starts one
                // padding below the card top and the description sits right under the title.
                title?.let { text ->
                    canvas.drawText(text, left + padding, y - titlePaint.fontMetrics.ascent, titlePaint)
                    y += lineHeight(titlePaint)
                }
                description?.let { text ->
                    canvas.drawText(text, left + padding, y - descriptionPaint.fontMetrics.ascent, descriptionPaint)
                }
            }
            // The pin is drawn last, centred and flush with the bitmap's bottom edge, below the
            // card and the gap.
            pin?.let { drawable ->
                val pinLeft = (size.width - drawable.intrinsicWidth) / 2
                val pinTop = size.height - drawable.intrinsicHeight
                drawable.setBounds(pinLeft, pinTop, pinLeft + drawable.intrinsicWidth, size.height)
                drawable.draw(canvas)
            }
        }
    }

    private companion object {
        const val TITLE_SIZE_SP = 14f
        const val DESCRIPTION_SIZE_SP = 12f
        const val PADDING_DP = 8f
        const val GAP_DP = 4f
        const val CORNER_DP = 8f
    }
}
