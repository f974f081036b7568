/*
 * Draws public-transport legs whose point list can be null, as 4 dp polylines in the model's
 * colour. When points are null, add creates nothing and returns null. In the same case, update
 * leaves the existing polyline as it is and also returns null.
 */
package via.rider.features.map.adapters.polylines

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.pelvevan.design_system.helpers.DimensionHelper
import via.rider.features.map.TripDetailsPublicTransportPolyline

class OptionalRoutePolylineAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : PolylineAdapter<TripDetailsPublicTransportPolyline> {

    override fun add(model: TripDetailsPublicTransportPolyline): Polyline? {
        val points = model.points
        // Null points mean no polyline is added to the map.
        if (points != null) {
            val polyline = googleMap.addPolyline(
                PolylineOptions()
                    .addAll(points.map { it.googleStyleLatLng })
                    .width(DimensionHelper.dpToPx(context, 4f))
                    .color(model.color)
                    .zIndex(1f),
            )
            return polyline
        }

        return null
    }

    override fun update(
        model: TripDetailsPublicTransportPolyline,
        existingElement: Polyline,
    ): Polyline? {
        val points = model.points
        if (points != null) {
            // Only the points are replaced. A colour change in the model is not applied to an
            // existing polyline.
            existingElement.points = points.map { point -> point.googleStyleLatLng }
            return existingElement
        }

        // The existing polyline stays on the map unchanged even though null is returned.
        return null
    }
}
