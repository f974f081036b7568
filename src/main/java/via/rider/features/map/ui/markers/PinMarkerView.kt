package via.rider.features.map.ui.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import androidx.core.content.ContextCompat
import hinwech.neumunster.R
import via.rider.frontend.entity.ride.RideStatus

/**
 * The pickup pin. Once the rider is on board ([tripStatus] BOARDED) the pin is drawn faded. A
 * vertically oriented pin stands on a short stem, so its tip is lifted above the point.
 */
data class PinMarkerView(
    val context: Context,
    val tripStatus: RideStatus?,
    val isVerticalOriented: Boolean,
) {
    /** The pin drawn into a bitmap with its tip at the bottom centre; null without a pin drawable. */
    val bitmap: Bitmap? by lazy {
        val pin = ContextCompat.getDrawable(context, R.drawable.ic_pin_default)?.mutate() ?: return@lazy null
        val width = pin.intrinsicWidth.coerceAtLeast(1)
        val pinHeight = pin.intrinsicHeight.coerceAtLeast(1)
        val stem = if (isVerticalOriented) dp(STEM_DP) else 0f
        Bitmap.createBitmap(width, (pinHeight + stem).toInt(), Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            if (tripStatus == RideStatus.BOARDED) pin.alpha = BOARDED_ALPHA
            pin.setBounds(0, 0, width, pinHeight)
            pin.draw(canvas)
            if (stem > 0f) {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = ContextCompat.getColor(context, R.color.black)
                    strokeWidth = dp(STEM_WIDTH_DP)
                }
                canvas.drawLine(width / 2f, pinHeight.toFloat(), width / 2f, pinHeight + stem, paint)
            }
        }
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)

    private companion object {
        const val STEM_DP = 8f
        const val STEM_WIDTH_DP = 2f
        const val BOARDED_ALPHA = 128
    }
}
