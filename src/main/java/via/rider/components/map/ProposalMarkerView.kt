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
 * The address card a proposal puts on the map for its origin, pickup, dropoff or destination: a
 * white rounded card with a coloured side stripe, the address as title and a description line.
 * [walkTime] is the pixel width kept free on the right for the walking-time chip.
 */
data class ProposalMarkerView(
    val context: Context,
    val titleStr: String?,
    val descriptionStr: String?,
    val markerType: ProposalMarkerType,
    val rideSupplier: RideSupplier?,
    val walkTime: Int,
) {
    enum class ProposalMarkerType { ORIGIN, PICKUP, DROPOFF, DESTINATION }

    private fun px(unit: Int, value: Float) = TypedValue.applyDimension(unit, value, context.resources.displayMetrics)

    private val title = titleStr.orEmpty()

    /** With no description of its own, a non-Via supplier names itself instead. */
    private val description = descriptionStr?.takeIf { it.isNotEmpty() }
        ?: rideSupplier?.takeIf { it != RideSupplier.VIA }?.let { context.getString(it.textId) }
        ?: ""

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
    private val stripeWidth = px(TypedValue.COMPLEX_UNIT_DIP, STRIPE_DP)
    private val lineGap = px(TypedValue.COMPLEX_UNIT_DIP, LINE_GAP_DP)

    private fun lineHeight(paint: Paint) = paint.fontMetrics.let { it.descent - it.ascent }

    private val cardWidth: Float
        get() = stripeWidth + 2 * padding + max(titlePaint.measureText(title), descriptionPaint.measureText(description))

    /** The marker's size in pixels, including the room for the walking chip, without drawing it. */
    fun calculateSize(): Size {
        val textHeight = lineHeight(titlePaint) + if (description.isEmpty()) 0f else lineGap + lineHeight(descriptionPaint)
        val width = ceil(cardWidth + walkTime).toInt()
        val height = ceil(textHeight + 2 * padding).toInt()
        return Size(width.coerceAtLeast(1), height.coerceAtLeast(1))
    }

    val bitmap: Bitmap by lazy {
        val size = calculateSize()
        Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            val card = RectF(0f, 0f, cardWidth, size.height.toFloat())
            val radius = px(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP)
            canvas.drawRoundRect(card, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
            canvas.drawRect(
                RectF(0f, 0f, stripeWidth, size.height.toFloat()),
                Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, stripeColor()) }
            )
            val textStart = stripeWidth + padding
            var baseline = padding - titlePaint.fontMetrics.ascent
            canvas.drawText(title, textStart, baseline, titlePaint)
            if (description.isNotEmpty()) {
                baseline += titlePaint.fontMetrics.descent + lineGap - descriptionPaint.fontMetrics.ascent
                canvas.drawText(description, textStart, baseline, descriptionPaint)
            }
        }
    }

    private fun stripeColor(): Int = when (markerType) {
        ProposalMarkerType.ORIGIN, ProposalMarkerType.PICKUP -> R.color.primaryPickupColor
        ProposalMarkerType.DROPOFF, ProposalMarkerType.DESTINATION -> R.color.colorPrimary
    }

    private companion object {
        const val TITLE_SIZE_SP = 14f
        const val DESCRIPTION_SIZE_SP = 12f
        const val PADDING_DP = 8f
        const val STRIPE_DP = 4f
        const val LINE_GAP_DP = 2f
        const val CORNER_DP = 6f
    }
}
