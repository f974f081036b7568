/*
 * Draws a vertical connector line centred in the view, either as one solid line or as a column of
 * rounded dashes. initPaint runs from init and sets the paint and the dp-based sizes.
 * onSizeChanged stores the view size that onDraw reads. The setters change colour, stroke width or
 * mode but do not invalidate, so a change appears at the next draw.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import hinwech.neumunster.R
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.CalculationUtils

class MultilegVerticalLineView(
    context: Context?,
    attrs: AttributeSet?
) : View(context, attrs) {

    companion object {
        private val LOGGER = ViaLogger.getLogger(MultilegVerticalLineView::class.java)
    }

    private lateinit var linePaint: Paint
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var cornerRadius = 0f
    private var dashLength = 0f
    private var dashWidth = 0f
    private var dashGap = 0f

    /**
     * New views draw dashed until setMode switches them.
     */
    private var mode = LineMode.Dashed

    enum class LineMode {
        Default,
        Dashed
    }

    init {
        initPaint()
    }

    fun initPaint() {
        try {
            linePaint = Paint()
            linePaint.color = ContextCompat.getColor(context, R.color.color_grey60)
            linePaint.strokeWidth = CalculationUtils.dpToPx(context, 3f)
            linePaint.strokeCap = Paint.Cap.ROUND
            linePaint.isAntiAlias = true
            cornerRadius = CalculationUtils.dpToPx(context, 3f)
            dashWidth = CalculationUtils.dpToPx(context, 3f)
            dashLength = CalculationUtils.dpToPx(context, 1f)
            dashGap = CalculationUtils.dpToPx(context, 3f)
        }
        catch (ex: Exception) {
            LOGGER.warning("Failed to init MultilegVerticalLineView", ex)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = viewWidth / 2f

        // The solid line is inset by dashGap at both ends; with height 100px and a 9px gap it runs
        // from 9 to 91.
        val startY = 0f + dashGap
        val endY = viewHeight.toFloat() - dashGap

        if (mode == LineMode.Default) {
            canvas.drawLine(centerX, startY, centerX, endY, linePaint)
        }
        else if (mode == LineMode.Dashed) {
            // Worked example: if dashLength and dashGap come out as 3px and 9px, each segment is
            // 12px, so a 120px height gives 10 segments.
            val numDashes = (viewHeight / (dashLength + dashGap)).toInt()

            // Every other segment is drawn, leaving the segments in between as gaps
            for (i in 0 until numDashes) {
                if (i % 2 == 0) {
                    // Each drawn rectangle spans a full segment height and is dashWidth wide
                    // around centerX; in the example, even indices 0, 2, 4, 6 and 8 give five 12px
                    // dashes.
                    canvas.drawRoundRect(
                        centerX - dashWidth / 2,
                        i * (dashLength + dashGap),
                        centerX + dashWidth / 2,
                        (i + 1) * (dashLength + dashGap),
                        cornerRadius,
                        cornerRadius,
                        linePaint
                    )
                }
            }
        }
    }

    /**
     * onDraw reads these stored values.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setLineColor(color: Int) {
        linePaint.setColor(color)
        linePaint.strokeCap = Paint.Cap.ROUND
    }

    fun setStrokeWidth(width: Float) {
        // The width is taken in dp and converted to pixels here.
        linePaint.setStrokeWidth(CalculationUtils.dpToPx(context, width))
    }

    fun setMode(lineMode: LineMode) {
        mode = lineMode
    }

    /**
     * Resets both this line and the holder's vertical icon to grey60, tinting the icon with a
     * MULTIPLY colour filter.
     */
    fun setDefaultLineColor(holder: MultilegRouteViewHolder) {
        linePaint.setColor(ContextCompat.getColor(context, R.color.color_grey60))
        holder.verticalLineIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_grey60), PorterDuff.Mode.MULTIPLY)
    }
}
