/*
 * Draws the route between a trip's start and end as one plain polyline per route segment, all
 * sharing one color and width, and returns the added polylines.
 */
package via.rider.features.map.adapters.arc

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import hinwech.neumunster.R
import via.rider.features.map.TripDetailsArc
import via.rider.util.RouteUtils

@StabilityInferred(parameters = 0)
class RoutePolylineAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : PolylineAdapter<TripDetailsArc> {

    override fun add(model: TripDetailsArc): List<Polyline>? {
        val route = RouteUtils.getRouteBetween(
            model.start.googleStyleLatLng,
            model.end.googleStyleLatLng,
            false,
        ).segments

        // The model's own color wins, and the resource color is used only when it is null.
        val color =
            model.color
                ?: ContextCompat.getColor(context, R.color.proposal_main_text_color)
        // Converts 4 dp to pixels, for example 11 px at density 2.75.
        val width = context.resources.displayMetrics.density * 4

        // The segments must be non-null here, since the !! throws otherwise.
        return route!!.map {
            PolylineOptions()
                .addAll(it)
                .color(color)
                .width(width)
        }.map {
            googleMap.addPolyline(it)
        }
    }
}
