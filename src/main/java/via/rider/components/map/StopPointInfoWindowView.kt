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
import via.rider.frontend.entity.ride.StopPointItem

/**
 * The info bubble of a van stop: who is picked up and who is dropped off there. The bubble sits
 * above the stop with an arrow pointing at it; when ETA markers on screen ([setObstacles]) would
 * cover it, it is drawn below the stop instead.
 */
data class StopPointInfoWindowView(
    val context: Context,
    val infoWindowStopPoint: StopPoint,
    val showArrow: Boolean,
) {
    /** A rendered marker icon and the point of it (fractions of its size) that sits on the stop. */
    class MarkerIcon(val bitmap: Bitmap, val anchorU: Float, val anchorV: Float)

    private var obstacles: Array<Rect> = emptyArray()
    private var map: GoogleMap? = null

    private fun px(unit: Int, value: Float) = TypedValue.applyDimension(unit, value, context.resources.displayMetrics)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = px(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP)
    }
    private val padding = px(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP)
    private val arrowHeight = if (showArrow) px(TypedValue.COMPLEX_UNIT_DIP, ARROW_DP) else 0f

    private val lines: List<String> = listOfNotNull(
        describe(infoWindowStopPoint.pickups, R.string.stop_point_info_pickups),
        describe(infoWindowStopPoint.dropoffs, R.string.stop_point_info_dropoffs),
    )

    /** Rider names when known, otherwise how many riders; null when there are none. */
    private fun describe(items: List<StopPointItem>, format: Int): String? {
        if (items.isEmpty()) return null
        val names = items.mapNotNull { it.riderName?.takeIf { name -> name.isNotBlank() } }
        val who = if (names.size == items.size) names.joinToString(", ") else items.size.toString()
        return context.getString(format, who)
    }

    /** Screen areas (such as ETA markers) the bubble should not cover, located through [map]. */
    fun setObstacles(bounds: Array<Rect>, map: GoogleMap?) {
        obstacles = bounds
        this.map = map
    }

    fun render(): MarkerIcon {
        val lineHeight = textPaint.fontMetrics.let { it.descent - it.ascent }
        val bubbleWidth = ceil(2 * padding + (lines.maxOfOrNull { textPaint.measureText(it) } ?: 0f)).toInt().coerceAtLeast(1)
        val bubbleHeight = ceil(2 * padding + lineHeight * max(lines.size, 1)).toInt()
        val height = bubbleHeight + arrowHeight.toInt()
        val below = shouldDrawBelow(bubbleWidth, height)
        val bitmap = Bitmap.createBitmap(bubbleWidth, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val top = if (below) arrowHeight else 0f
        val bubble = RectF(0f, top, bubbleWidth.toFloat(), top + bubbleHeight)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        val radius = px(TypedValue.COMPLEX_UNIT_DIP, CORNER_DP)
        canvas.drawRoundRect(bubble, radius, radius, fill)
        if (showArrow) {
            val centerX = bubbleWidth / 2f
            val arrow = Path().apply {
                if (below) {
                    moveTo(centerX - arrowHeight, arrowHeight); lineTo(centerX, 0f); lineTo(centerX + arrowHeight, arrowHeight)
                } else {
                    moveTo(centerX - arrowHeight, bubbleHeight.toFloat()); lineTo(centerX, height.toFloat()); lineTo(centerX + arrowHeight, bubbleHeight.toFloat())
                }
                close()
            }
            canvas.drawPath(arrow, fill)
        }
        var baseline = top + padding - textPaint.fontMetrics.ascent
        lines.forEach { line ->
            canvas.drawText(line, padding, baseline, textPaint)
            baseline += lineHeight
        }
        // The arrow tip (or the bubble edge without an arrow) sits on the stop.
        return MarkerIcon(bitmap, 0.5f, if (below) 0f else 1f)
    }

    fun renderMarkerIcon(): MarkerIcon = render()

    fun createIcon(): MarkerIcon = render()

    /** True when the bubble, drawn above the stop, would overlap one of the obstacles. */
    private fun shouldDrawBelow(width: Int, height: Int): Boolean {
        val projection = map?.projection ?: return false
        if (obstacles.isEmpty()) return false
        val stop = projection.toScreenLocation(infoWindowStopPoint.stopLocation.latLng.googleStyleLatLng)
        val above = Rect(stop.x - width / 2, stop.y - height, stop.x + width / 2, stop.y)
        return obstacles.any { Rect.intersects(it, above) }
    }

    private companion object {
        const val TEXT_SIZE_SP = 12f
        const val PADDING_DP = 8f
        const val ARROW_DP = 6f
        const val CORNER_DP = 6f
    }
}
