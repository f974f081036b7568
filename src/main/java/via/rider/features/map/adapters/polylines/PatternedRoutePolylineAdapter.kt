/*
 * Draws walking legs as grey dashed polylines. Width, colour and dash pattern come from app
 * resources and RideVisualizationController, not from the model. update replaces only the points,
 * so every walking leg keeps the same fixed style.
 */
package via.rider.features.map.adapters.polylines

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import hinwech.neumunster.R
import via.rider.controllers.googlemap.RideVisualizationController
import via.rider.features.map.TripDetailsWalkingLegPolyline

class PatternedRoutePolylineAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : PolylineAdapter<TripDetailsWalkingLegPolyline> {

    override fun add(model: TripDetailsWalkingLegPolyline): Polyline {
        // getDimension returns the polyline_width resource already converted to pixels. A z-index
        // of 1 places the leg above z-index 0 paths and below z-index 2 markers.
        val polyline = googleMap.addPolyline(
            PolylineOptions()
                .addAll(model.points.map { it.googleStyleLatLng })
                .width(context.resources.getDimension(R.dimen.polyline_width))
                .color(ContextCompat.getColor(context, R.color.color_grey60))
                .pattern(RideVisualizationController.getDashPattern())
                .zIndex(1f),
        )
        return polyline
    }

    override fun update(
        model: TripDetailsWalkingLegPolyline,
        existingElement: Polyline,
    ): Polyline {
        // Style set in add is left as is; only the geometry follows the model.
        existingElement.points = model.points.map { point -> point.googleStyleLatLng }
        return existingElement
    }
}
