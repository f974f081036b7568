package via.rider.components.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import com.google.android.gms.maps.GoogleMap
import hinwech.neumunster.R
import kotlin.math.ceil
import kotlin.math.max
import via.rider.frontend.entity.ride.StopPoint

/**
 * The info bubble of a van stop: who is picked up and who is dropped off there. The bubble is
 * drawn above the stop with its arrow pointing down at it; when it would cover one of the
 * obstacles (such as the ETA bubble) it is drawn below the stop instead.
 */
data class StopPointInfoWindowView(
    val context: Context,
    val infoWindowStopPoint: StopPoint,
    val showArrow: Boolean,
) {
    /** The bubble bitmap and the anchor (fractions of its size) that sits on the stop. */
    data class RenderedIcon(val bitmap: Bitmap, val anchorU: Float, val anchorV: Float)

    private var obstacles: Array<Rect> = emptyArray()
    private var map: GoogleMap? = null

    private fun px(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, context.resources.displayMetrics)
    }
    private val padding = px(PADDING_DP)
    private val arrowHeight = if (showArrow) px(ARROW_DP) else 0f

    private val lines: List<String> by lazy {
        listOfNotNull(
            names(infoWindowStopPoint.pickups.mapNotNull { it.riderName })?.let { context.getString(R.string.stop_point_info_pickups, it) },
            names(infoWindowStopPoint.dropoffs.mapNotNull { it.riderName })?.let { context.getString(R.string.stop_point_info_dropoffs, it) },
        )
    }

    private fun names(names: List<String>): String? = names.filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }?.joinToString(", ")

    /** Screen areas the bubble should not cover, and the map that places the stop on the screen. */
    fun setObstacles(obstacles: Array<Rect>, map: GoogleMap) {
        this.obstacles = obstacles
        this.map = map
    }

    /** Renders the bubble above the stop, or below it when above would cover an obstacle. */
    fun render(): RenderedIcon {
        val above = createIcon()
        val stopOnScreen = map?.projection?.toScreenLocation(infoWindowStopPoint.stopLocation.latLng.googleStyleLatLng)
            ?: return above
        val width = above.bitmap.width
        val height = above.bitmap.height
        val left = stopOnScreen.x - width / 2
        val aboveRect = Rect(left, stopOnScreen.y - height, left + width, stopOnScreen.y)
        if (obstacles.none { Rect.intersects(it, aboveRect) }) return above
        val belowRect = Rect(left, stopOnScreen.y, left + width, stopOnScreen.y + height)
        return if (obstacles.none { Rect.intersects(it, belowRect) }) draw(pointsDown = false) else above
    }

    /** The icon of the stop marker, placed as [render] places it. */
    fun renderMarkerIcon(): RenderedIcon = render()

    /** The bubble above the stop, its arrow pointing down at it. */
    fun createIcon(): RenderedIcon = draw(pointsDown = true)

    private fun draw(pointsDown: Boolean): RenderedIcon {
        val metrics = textPaint.fontMetrics
        val lineHeight = metrics.descent - metrics.ascent
        val textLines = lines.ifEmpty { listOf("") }
        val bubbleWidth = ceil(max(textLines.maxOf { textPaint.measureText(it) } + 2 * padding, 2 * arrowHeight + 2 * padding)).toInt()
        val bubbleHeight = lineHeight * textLines.size + 2 * padding
        val height = ceil(bubbleHeight + arrowHeight).toInt()
        val bitmap = Bitmap.createBitmap(bubbleWidth.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        val top = if (pointsDown) 0f else arrowHeight
        val radius = px(CORNER_DP)
        canvas.drawRoundRect(RectF(0f, top, bubbleWidth.toFloat(), top + bubbleHeight), radius, radius, fill)
        if (showArrow) {
            val centre = bubbleWidth / 2f
            val arrow = Path().apply {
                if (pointsDown) {
                    moveTo(centre - arrowHeight, bubbleHeight)
                    lineTo(centre + arrowHeight, bubbleHeight)
                    lineTo(centre, bubbleHeight + arrowHeight)
                } else {
                    moveTo(centre - arrowHeight, arrowHeight)
                    lineTo(centre + arrowHeight, arrowHeight)
                    lineTo(centre, 0f)
                }
                close()
            }
            canvas.drawPath(arrow, fill)
        }
        textLines.forEachIndexed { index, text ->
            canvas.drawText(text, padding, top + padding + index * lineHeight - metrics.ascent, textPaint)
        }
        return RenderedIcon(bitmap, 0.5f, if (pointsDown) 1f else 0f)
    }

    private companion object {
        const val TEXT_SIZE_SP = 12f
        const val PADDING_DP = 8f
        const val ARROW_DP = 6f
        const val CORNER_DP = 8f
    }
}
