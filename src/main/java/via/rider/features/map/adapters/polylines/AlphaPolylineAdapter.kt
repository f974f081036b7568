/*
 * Draws a live fixed-route path as a 4 dp polyline, with the model's alpha written into the
 * colour's alpha channel. update reapplies the points and the recoloured value, so fades show on
 * the existing polyline without adding it again.
 */
package via.rider.features.map.adapters.polylines

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.pelvevan.design_system.helpers.DimensionHelper
import kotlin.math.roundToInt
import via.rider.features.map.LiveFixedRoutePathPolyline

class AlphaPolylineAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : PolylineAdapter<LiveFixedRoutePathPolyline> {

    // Replaces the color's alpha channel with [alpha], clamped to 0..1.
    private fun Int.withAlpha(alpha: Float): Int {
        // Scales the clamped alpha to a byte. For example, 0.5 gives 127.5, which rounds to 128
        // (0x80), and 1.5 is clamped to 1 and gives 255.
        val a = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
        // Keeps the RGB bits and discards the colour's own alpha. For example, 0xFF3366CC with
        // alpha 0.5 becomes 0x803366CC.
        return (this and 0x00FFFFFF) or (a shl 24)
    }

    override fun add(model: LiveFixedRoutePathPolyline): Polyline? {
        // The width is converted from dp to pixels. A z-index of 0 keeps this path beneath the
        // z-index 1 polylines drawn by sibling adapters.
        val polyline = googleMap.addPolyline(
            PolylineOptions()
                .addAll(model.points.map { it.googleStyleLatLng })
                .width(DimensionHelper.dpToPx(context, 4f))
                .color(model.color.withAlpha(model.alpha))
                .zIndex(0f),
        )
        return polyline
    }

    override fun update(
        model: LiveFixedRoutePathPolyline,
        existingElement: Polyline,
    ): Polyline {
        // Width and z-index are not touched here; they keep the values set in add.
        existingElement.points = model.points.map { point -> point.googleStyleLatLng }
        existingElement.color = model.color.withAlpha(model.alpha)
        return existingElement
    }

    companion object
}
