/*
 * Draws a proposal's straight walking line as a grey dashed polyline. It uses the same width,
 * colour, dash pattern and z-index as the walking-leg adapter. Only the model's points vary;
 * update replaces them and keeps the fixed style.
 */
package via.rider.features.map.adapters.polylines

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import hinwech.neumunster.R
import via.rider.controllers.googlemap.RideVisualizationController
import via.rider.features.map.ProposalStraightWalkingPolyline

class ProposalStraightWalkingPolylineAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : PolylineAdapter<ProposalStraightWalkingPolyline> {

    override fun add(model: ProposalStraightWalkingPolyline): Polyline {
        // Width comes from the polyline_width dimension in pixels, and colour from color_grey60.
        // The dash pattern comes from RideVisualizationController.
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
        model: ProposalStraightWalkingPolyline,
        existingElement: Polyline,
    ): Polyline {
        // Replacing the points moves the line in place without removing and re-adding it.
        existingElement.points = model.points.map { point -> point.googleStyleLatLng }
        return existingElement
    }
}
