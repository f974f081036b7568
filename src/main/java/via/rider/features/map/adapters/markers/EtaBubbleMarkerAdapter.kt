/*
 * Draws public-transport leg markers on a Google Map: a pin image for the leg type and, when there
 * is ETA text, that pin placed under a rounded bubble holding a live icon and the text. Both add
 * and updateMarker build the icon through generateEtaIcon. That method checks the caller-supplied
 * cache first, renders the pin, and calls composeEtaBubble. composeEtaBubble lays out the image
 * with computeMetrics and paints it through drawBubble and drawIcon. computeAnchorY reuses
 * computeMetrics, so the map anchor lands on the pin's centre inside the composed bitmap.
 */
package via.rider.features.map.adapters.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelvevan.design_system.DesignSystemTheme

import hinwech.neumunster.R

import via.rider.features.common.extension.composeBitmap
import via.rider.features.map.PublicTransportMarker
import via.rider.features.map.ui.markers.PoiLineMarkerView
import via.rider.features.poi.entity.ViewType

class EtaBubbleMarkerAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
    private val multilegTypeBitmapCache: MutableMap<String, BitmapDescriptor>
) : MarkerAdapter<PublicTransportMarker> {
    companion object

    private val resources = context.resources
    private val density = resources.displayMetrics.density
    /**
     * Colors are read once, when the adapter is built, and are reused by both paints and the icon
     * tint.
     */
    private val viaColors = DesignSystemTheme.getInstance().getColors(context)
    /**
     * This can be null, and drawIcon then draws the bubble without the icon.
     */
    private val iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_live_green)

    /**
     * All values are in pixels, measured from the top-left of the composed bitmap.
     */
    private data class EtaBubbleMetrics(
        val bitmapWidth: Int,
        val bitmapHeight: Int,
        val markerLeft: Float,
        val markerTop: Float,
        val markerCenterY: Float,
        val bubbleRect: RectF,
        val iconLeft: Float,
        val iconTop: Float,
        val iconSize: Float,
        val textStartX: Float
    )

    private fun spToPx(value: Float): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        value,
        resources.displayMetrics
    )

    /**
     * Each size is given in dp and scaled by the screen density. For example, at density 2 the
     * padding is 16px and the bubble height is 40px.
     */
    private val paddingPx: Float = density * 8f
    private val iconSizePx: Float = density * 12f
    private val spacingPx: Float = density * 4f
    private val bubbleHeightPx: Float = density * 20f
    private val markerOverlapPx: Float = density * 2f
    private val markerGapPx: Float = density * 4f

    private val etaTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = viaColors.feedbackPositivePrimary.toArgb()
        textAlign = Paint.Align.LEFT
        textSize = spToPx(12f)
        typeface = ResourcesCompat.getFont(context, R.font.inter_medium)
            ?: Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = viaColors.backgroundPrimary.toArgb()
        style = Paint.Style.FILL
        // The shadow uses a radius of 8dp and falls 4dp below the bubble fill. The bubble is inset
        // by paddingPx from the bitmap edges.
        setShadowLayer(
            8f * density, // radius
            0f * density, // dx
            4f * density, // dy
            0x1A15161A      // shadow color
        )
    }

    private fun generateEtaIcon(model: PublicTransportMarker): BitmapDescriptor? {
        // Every distinct mix of leg type, line color and ETA text gets its own cache entry. A
        // changed ETA therefore builds and stores a new bitmap instead of replacing the old one.
        val key = "${model.legType}_${model.lineColor}_${model.etaBubbleText}"
        multilegTypeBitmapCache[key]?.let { return it }

        val legType = model.legType
        if (legType != null) {
            val pinView = PoiLineMarkerView(
                context = context,
                viewType = ViewType.LargeRectangle,
                poiIconRes = legType.plexIcon,
                lineColor = model.lineColor,
                preferredIconColor = Color.White,
            )
            val pinBitmap = composeBitmap(pinView)

            // Only build the bubble when there's text to show, otherwise it would render with empty text.
            val finalBitmap = model.etaBubbleText?.takeIf { it.isNotBlank() }?.let {
                composeEtaBubble(pinBitmap, it)
            } ?: pinBitmap

            return BitmapDescriptorFactory.fromBitmap(finalBitmap).also {
                multilegTypeBitmapCache[key] = it
            }
        }
        // With no leg type, nothing is cached and the icon is null, so Google Maps shows its
        // default marker.
        return null
    }

    private fun drawTintedDrawable(
        drawable: Drawable,
        canvas: Canvas,
        left: Float,
        top: Float,
        size: Int,
        tintColor: Int
    ) {
        drawable.apply {
            // mutate() is called before tinting so the tint stays on this drawable instance and
            // does not spread to other drawables loaded from the same resource.
            mutate()
            setTint(tintColor)
            setBounds(left.toInt(), top.toInt(), left.toInt() + size, top.toInt() + size)
        }.draw(canvas)
    }

    /**
     * Worked example at density 2 with text 60px wide: contentWidth = 32+24+8+60 = 124, totalWidth
     * = 32+124 = 156, markerTop = 16+40-4 = 52, bitmapHeight = 52+40+16+8 = 116, iconLeft = 32,
     * textStartX = 64.
     */
    private fun computeMetrics(markerBitmapWidth: Float, etaText: String): EtaBubbleMetrics {
        val textWidth = etaTextPaint.measureText(etaText)
        val contentWidth = (paddingPx * 2) + iconSizePx + spacingPx + textWidth
        // The padding is counted twice: once inside contentWidth as the bubble's inner margin, and
        // again here as the margin between the bubble and the bitmap edge.
        val totalWidth = ((paddingPx * 2) + contentWidth).toInt()

        // The marker overlaps the bottom of the bubble slightly
        val markerTop = paddingPx + bubbleHeightPx - markerOverlapPx

        val iconTop = paddingPx + ((bubbleHeightPx - iconSizePx) / 2)
        // This works out to about paddingPx, off by at most half a pixel because totalWidth was
        // truncated to an Int.
        val contentLeft = (totalWidth / 2f) - (contentWidth / 2f)
        val iconLeft = contentLeft + paddingPx
        // The height covers the top margin, the bubble minus the overlap, one more bubble height
        // for the pin, the bottom padding and a gap.
        return EtaBubbleMetrics(
            bitmapWidth = totalWidth,
            bitmapHeight = (markerTop + bubbleHeightPx + paddingPx + markerGapPx).toInt(),
            markerLeft = (totalWidth / 2f) - (markerBitmapWidth / 2f),
            markerTop = markerTop,
            markerCenterY = (bubbleHeightPx / 2f) + markerTop,
            bubbleRect = RectF(
                contentLeft,
                paddingPx,
                contentWidth + contentLeft,
                paddingPx + bubbleHeightPx
            ),
            iconLeft = iconLeft,
            iconTop = iconTop,
            iconSize = iconSizePx,
            textStartX = iconLeft + iconSizePx + spacingPx
        )
    }

    private fun composeEtaBubble(markerBitmap: Bitmap, etaText: String): Bitmap {
        val metrics = computeMetrics(markerBitmap.width.toFloat(), etaText)

        val finalBitmap = Bitmap.createBitmap(
            metrics.bitmapWidth,
            metrics.bitmapHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(finalBitmap)

        drawBubble(canvas, metrics, etaText)

        // The pin is drawn after the bubble, so it covers the bubble's bottom overlap strip.
        canvas.drawBitmap(markerBitmap, metrics.markerLeft, metrics.markerTop, null)
        return finalBitmap
    }

    private fun drawBubble(canvas: Canvas, metrics: EtaBubbleMetrics, etaText: String) {
        // The corner radius equals paddingPx. At 8dp against a 20dp bubble height, this gives
        // nearly round ends.
        canvas.drawRoundRect(
            metrics.bubbleRect,
            paddingPx,
            paddingPx,
            backgroundPaint
        )
        drawIcon(canvas, metrics)

        val fontMetrics = etaTextPaint.fontMetrics
        // ascent is negative, so subtracting half of ascent+descent moves the baseline down until
        // the glyphs sit centred in the bubble.
        val textY = metrics.bubbleRect.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas.drawText(etaText, metrics.textStartX, textY, etaTextPaint)
    }

    private fun drawIcon(canvas: Canvas, metrics: EtaBubbleMetrics) {
        iconDrawable?.let {
            drawTintedDrawable(
                it,
                canvas,
                metrics.iconLeft,
                metrics.iconTop,
                metrics.iconSize.toInt(),
                viaColors.feedbackPositivePrimary.toArgb()
            )
        }
    }

    private fun computeAnchorY(model: PublicTransportMarker): Float {
        val etaBubbleText = model.etaBubbleText
        if (etaBubbleText.isNullOrBlank()) return 0.5f
        // The ratio does not depend on the text or the pin width. In dp it is markerCenterY 36
        // over height 58, about 0.62, at any density.
        val metrics = computeMetrics(markerBitmapWidth = density * 20f, etaText = "")
        return metrics.markerCenterY / metrics.bitmapHeight
    }


    /**
     * The icon and the anchor are derived from the same model, so the anchor's blank-text check
     * agrees with whether a bubble was drawn.
     */
    override fun add(model: PublicTransportMarker): Marker? {
        return googleMap.addMarker(
            MarkerOptions()
                .position(model.latLng.googleStyleLatLng)
                .icon(generateEtaIcon(model))
                .anchor(.5f, computeAnchorY(model))
                .zIndex(8f)
        )
    }

    override fun updateMarker(model: PublicTransportMarker, existingElement: Marker): Marker {
        existingElement.apply {
            setIcon(generateEtaIcon(model))
            setAnchor(.5f, computeAnchorY(model))
            // The icon and anchor are replaced on every update, even when the model has not
            // changed; a cache hit only skips the redrawing.
            position = model.latLng.googleStyleLatLng
        }
        return existingElement
    }
}
