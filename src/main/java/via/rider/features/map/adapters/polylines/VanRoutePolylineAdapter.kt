/*
 * Draws a van route as a solid polyline. Its colour and z-index come from the model, and its width
 * from the shared polyline_width resource. update replaces only the points.
 */
package via.rider.features.map.adapters.polylines

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import hinwech.neumunster.R
import via.rider.features.van_route.model.VanRoutePolyline

class VanRoutePolylineAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : PolylineAdapter<VanRoutePolyline> {

    override fun add(model: VanRoutePolyline): Polyline {
        // The model's z-index decides how this route stacks against other polylines and the
        // z-index 2 stop markers.
        val polyline = googleMap.addPolyline(
            PolylineOptions()
                .addAll(model.points.map { it.googleStyleLatLng })
                .width(context.resources.getDimension(R.dimen.polyline_width))
                .color(model.color)
                .zIndex(model.zIndex),
        )
        return polyline
    }

    override fun update(
        model: VanRoutePolyline,
        existingElement: Polyline,
    ): Polyline {
        // Colour and z-index are applied only in add. A model whose colour or z-index changes
        // keeps its old look on an existing polyline.
        existingElement.points = model.points.map { point -> point.googleStyleLatLng }
        return existingElement
    }
}
