/*
 * Builds a live-vehicle marker bitmap by stacking drawables on one canvas. The three drawables,
 * two status colors and screen density are loaded once when the factory is built. Each
 * createMarkerIcon call allocates a new bitmap the size of the base drawable. It draws the base,
 * an optional outline ring, the bus tinted with the line color, and the live-feed badge tinted by
 * vehicle state.
 */
package via.rider.controllers.googlemap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import hinwech.neumunster.R
import via.rider.model.multileg.VehicleLiveDataState

class MarkerIconFactory(activity: AppCompatActivity) {
    companion object

    private val baseDrawable = ContextCompat.getDrawable(activity, R.drawable.marker_live_vehicle_base)
    private val busDrawable = ContextCompat.getDrawable(activity, R.drawable.marker_live_vehicle_bus)
    private val liveFeedDrawable = ContextCompat.getDrawable(activity, R.drawable.marker_live_vehicle_live_feed)
    private val liveColor: Int = ContextCompat.getColor(activity, R.color.live_feed_icon_live)
    private val staleColor: Int = ContextCompat.getColor(activity, R.color.live_feed_icon_stale)
    private val density = activity.resources.displayMetrics.density

    fun createMarkerIcon(
        vehicleState: VehicleLiveDataState,
        lineColor: Int,
        strokeColor: Int? = null
    ): BitmapDescriptor? {
        val baseDrawable = this.baseDrawable
        val busDrawable = this.busDrawable
        val liveFeedDrawable = this.liveFeedDrawable
        // Any missing resource throws instead of returning null, so callers only ever get null
        // from this method if BitmapDescriptorFactory itself returns it.
        if (baseDrawable == null|| busDrawable == null || liveFeedDrawable == null) {
            throw Exception("Marker drawables should not be null")
        }
        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(baseDrawable.intrinsicWidth, baseDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        val width = baseDrawable.intrinsicWidth
        val height = baseDrawable.intrinsicHeight

        // first draw the marker background as an empty circle
        baseDrawable.setBounds(0, 0, width, height)
        baseDrawable.draw(canvas)

        // draw outline
        strokeColor?.let { strokeColor: Int ->
            val marginThickness = 2.0f * density
            val paintStroke = Paint(Paint.ANTI_ALIAS_FLAG)
            paintStroke.color = strokeColor
            paintStroke.style = Paint.Style.STROKE
            paintStroke.strokeWidth = marginThickness
            val radius = width.coerceAtMost(height) / 2f

            canvas.drawCircle(width / 2.0f, height / 2.0f, radius - paintStroke.strokeWidth / 2.0f, paintStroke)
        }

        // add van icon with line color
        busDrawable.setTint(lineColor)
        busDrawable.setBounds(0, 0, width, height)
        busDrawable.draw(canvas)

        // add livefeed icon
        val livefeedColor = when (vehicleState) {
            VehicleLiveDataState.Live -> liveColor
            VehicleLiveDataState.Stale -> staleColor
        }
        liveFeedDrawable.setTint(livefeedColor)
        liveFeedDrawable.setBounds(0, 0, width, height)
        liveFeedDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
