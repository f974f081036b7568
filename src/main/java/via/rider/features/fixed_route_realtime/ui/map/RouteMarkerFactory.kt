/*
 * Builds map marker bitmaps for route vehicles. `createMarker` picks a small plain circle for
 * secondary markers, or a bordered circle in the line colour for primary markers. A primary marker
 * gets a rounded text bubble above it when stale-tracking text is given. The primary layout comes
 * from `PrimaryMarkerMetrics`, and `getAnchorRatio` rebuilds the same metrics so callers can
 * anchor the pin where the circle's centre actually lies.
 */
package via.rider.features.fixed_route_realtime.ui.map

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

import com.pelvevan.design_system.DesignSystemTheme

import hinwech.neumunster.R

import via.rider.activities.multileg.MultiLegType

class RouteMarkerFactory(private val activity: AppCompatActivity) {
    companion object {
        /**
         * Shared by every instance and by both marker kinds, so it must not be changed per call.
         */
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }

    private val resources: Resources = activity.resources
    private val density = resources.displayMetrics.density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Theme colours are read once at construction, so later theme changes only reach markers
        // built by a new factory.
        color = ComposeColor(DesignSystemTheme.instance().getColors(activity).getLabelPrimary()).toArgb()
        textAlign = Paint.Align.CENTER
        textSize = spToPx(10f)
        typeface = ResourcesCompat.getFont(activity, R.font.inter_medium) ?: Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ComposeColor(DesignSystemTheme.instance().getColors(activity).getBackgroundPrimary()).toArgb()
        style = Paint.Style.FILL
        // The blur radius (8dp) matches the bubble margin in `createStaleBubbleMetrics`, and the
        // extra 4dp below the marker covers the downward offset.
        setShadowLayer(8 * density, 0f, 4 * density, 0x1A15161A)
    }

    fun createMarker(
        isPrimary: Boolean,
        lineColor: Int,
        multiLegType: MultiLegType,
        staleTrackingText: String?
    ): BitmapDescriptor {
        // May be null; `drawIcon` then draws nothing and the marker is only a circle.
        val icon = ContextCompat.getDrawable(activity, multiLegType.plexIcon)

        return if (isPrimary) {
            createPrimaryMarker(lineColor, icon, staleTrackingText)
        } else {
            // Secondary markers ignore the line colour and stale text.
            createSecondaryMarker(icon)
        }
    }

    private fun createPrimaryMarker(
        lineColor: Int,
        icon: Drawable?,
        staleTrackingText: String?
    ): BitmapDescriptor {
        // The branch must match the one in `getAnchorRatio`, otherwise the pin anchor drifts off
        // the circle centre.
        val metrics = if (staleTrackingText != null) {
            createStaleBubbleMetrics()
        } else {
            createBasicMetrics()
        }

        val result = Bitmap.createBitmap(
            metrics.bitmapWidth,
            metrics.bitmapHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)

        // The bubble is drawn first so the circle, which overlaps the bubble's bottom edge by 2dp,
        // paints over it.
        if (staleTrackingText != null) {
            drawStaleBubble(canvas, metrics, staleTrackingText)
        }

        drawPrimaryMarker(canvas, metrics, lineColor, icon)
        return BitmapDescriptorFactory.fromBitmap(result)
    }

    private fun drawPrimaryMarker(
        canvas: Canvas,
        metrics: PrimaryMarkerMetrics,
        lineColor: Int,
        icon: Drawable?
    ) {
        val radius = metrics.markerSize / 2f
        val borderWidth = 2 * density
        // The radius is reduced by half the border so the stroke, centred on the path, ends at the
        // bitmap edge. At density 2 the radius is 24 and the border 4, giving a circle of 22 with
        // a stroke that reaches exactly 24.
        canvas.drawCircle(
            metrics.markerCenterX,
            metrics.markerCenterY,
            radius - borderWidth / 2f,
            fillPaint
        )
        canvas.drawCircle(
            metrics.markerCenterX,
            metrics.markerCenterY,
            radius - borderWidth / 2f,
            createStrokePaint(lineColor, borderWidth)
        )
        val iconSize = (16 * density).toInt()
        drawIcon(canvas, icon, metrics.markerCenterX, metrics.markerCenterY, iconSize)
    }

    private fun drawStaleBubble(
        canvas: Canvas,
        metrics: PrimaryMarkerMetrics,
        staleTrackingText: String
    ) {
        val cornerRadius = 8 * density
        canvas.drawRoundRect(
            metrics.bubbleRect,
            cornerRadius,
            cornerRadius,
            shadowPaint
        )

        // Ascent is negative, so subtracting the mean of ascent and descent from the centre line
        // puts the baseline where the glyphs sit vertically centred in the bubble.
        val textOffset = (textPaint.fontMetrics.let { (it.ascent + it.descent) / 2 })
        canvas.drawText(
            staleTrackingText,
            metrics.bubbleRect.centerX(),
            metrics.bubbleRect.centerY() - textOffset,
            textPaint
        )
    }

    private fun drawIcon(
        canvas: Canvas,
        icon: Drawable?,
        centerX: Float,
        centerY: Float,
        iconSize: Int
    ) {
        icon?.run {
            // Mutating before `setTint` keeps the tint from leaking into other drawables that
            // share the same constant state.
            mutate()
            val iconHalfSize = iconSize / 2f
            // The coordinates are truncated to whole pixels, so odd sizes can shift the icon by up
            // to one pixel.
            val left = (centerX - iconHalfSize).toInt()
            val top = (centerY - iconHalfSize).toInt()
            setBounds(left, top, left + iconSize, top + iconSize)
            setTint(0xFF42474D.toInt())
            draw(canvas)
        }
    }

    private fun createSecondaryMarker(icon: Drawable?): BitmapDescriptor {
        // At density 2 this is a 40px square with a 20px radius circle filling it edge to edge.
        val size = (20 * density).toInt()
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val radius = size / 2f

        canvas.drawCircle(radius, radius, radius, fillPaint)
        val iconSize = (13 * density).toInt()
        drawIcon(canvas, icon, radius, radius, iconSize)
        return BitmapDescriptorFactory.fromBitmap(result)
    }

    private fun spToPx(sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

    private fun createStrokePaint(
        color: Int,
        strokeWidth: Float
    ): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
    }

    /** Returns the bitmap-relative y-ratio marking where the pin's coordinate sits. */
    fun getAnchorRatio(isPrimary: Boolean, staleTrackingText: String?): Float {
        // Basic and secondary markers centre the circle in the bitmap, hence 0.5. At density 2 the
        // stale layout has its centre at y=76 in a 124px bitmap, giving a ratio of about 0.613.
        if (!isPrimary || staleTrackingText == null) return 0.5f
        val metrics = createStaleBubbleMetrics()
        return metrics.markerCenterY / metrics.bitmapHeight
    }

    private fun createStaleBubbleMetrics(): PrimaryMarkerMetrics {
        val markerSize = 24 * density
        val bubbleWidth = 61 * density
        val bubbleHeight = 20 * density
        val bubbleMargin = 8 * density
        // At density 2: width = 16·2 + 122 = 154, bubble spans y 16..56, marker top 52, centre x
        // 77, bubble left 16.
        val bitmapWidth = (bubbleMargin * 2 + bubbleWidth).toInt()
        val bubbleBottom = bubbleHeight + bubbleMargin
        // The marker circle slightly overlaps the bubble's bottom edge
        val markerTop = bubbleBottom - 2 * density
        val markerCenterX = bitmapWidth / 2f
        val bubbleLeft = markerCenterX - bubbleWidth / 2f
        return PrimaryMarkerMetrics(
            bitmapWidth = bitmapWidth,
            bitmapHeight = (markerTop + markerSize + bubbleMargin + 4 * density).toInt(),
            markerSize = markerSize,
            markerCenterX = markerCenterX,
            markerCenterY = markerTop + markerSize / 2f,
            bubbleRect = RectF(
                bubbleLeft,
                bubbleMargin,
                bubbleWidth + bubbleLeft,
                bubbleBottom
            )
        )
    }

    private fun createBasicMetrics(): PrimaryMarkerMetrics {
        val markerSize = 24 * density
        // Truncation can make the bitmap slightly smaller than `markerSize` at fractional
        // densities, so the circle may be clipped by a fraction of a pixel.
        val bitmapSize = markerSize.toInt()

        return PrimaryMarkerMetrics(
            bitmapWidth = bitmapSize,
            bitmapHeight = bitmapSize,
            markerSize = markerSize,
            markerCenterX = bitmapSize / 2f,
            markerCenterY = bitmapSize / 2f,
            bubbleRect = RectF()
        )
    }

    private data class PrimaryMarkerMetrics(
        val bitmapWidth: Int,
        val bitmapHeight: Int,
        val markerSize: Float,
        val markerCenterX: Float,
        val markerCenterY: Float,
        val bubbleRect: RectF
    )
}
