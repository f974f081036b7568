/*
 * Frames a list of points in one of two ways: it fits their rectangular span, or, when that span's
 * diagonal is under 340 metres, it centres on the midpoint at zoom 16. Unlike
 * ModelBoundsZoomCalculator, it accepts a null container, which means zero padding. Padding counts
 * every container marker through maxPaddingOf. invoke forwards to buildSpanUpdate.
 */
package via.rider.features.trip_details.usecase.zoom_padding

import javax.inject.Inject

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.zoom_button.MarkerSizeCalculator
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.util.GeoUtils

class PointsZoomCalculator @Inject constructor(
    mapElementsSizeAdapter: MarkerSizeCalculator
) : ZoomPaddingBase(mapElementsSizeAdapter),
    (MapElementsModelsContainer?, List<ViaLatLng>, Int) -> CameraUpdate? {

    fun buildSpanUpdate(
        mapElementsModelsContainer: MapElementsModelsContainer?,
        points: List<ViaLatLng>,
        maxOffset: Int
    ): CameraUpdate? {
        // A single point has no span to fit, so it returns null; this check also keeps maxOf from
        // running on an empty list, where it would throw.
        if (points.size < 2) return null
        val maxLat = points.maxOf { it.lat }
        val minLat = points.minOf { it.lat }
        val maxLng = points.maxOf { it.lng }
        val minLng = points.minOf { it.lng }
        // The corners are built from the separate latitude and longitude extremes, so they need
        // not be input points.
        val northWest = LatLng(maxLat, minLng)
        val southEast = LatLng(minLat, maxLng)

        val markers = mapElementsModelsContainer?.markers ?: emptyList()
        // The padding is computed here, but only the bounds-fitting branch uses it.
        val padding = maxPaddingOf(markers, maxOffset)

        val bounds = LatLngBounds.Builder().include(northWest).include(southEast).build()

        // Points closer than 340 m: center on their midpoint at a fixed zoom instead of fitting bounds.
        val distance = GeoUtils.distanceMeters(northWest, southEast)
        // For example, corners 200 m apart take this branch and ignore the padding, while corners
        // 500 m apart fall through to bounds fitting.
        if (distance < 340f) {
            val center = GeoUtils.computeMidpoint(northWest, southEast)
            return CameraUpdateFactory.newLatLngZoom(center, 16f)
        }

        return CameraUpdateFactory.newLatLngBounds(bounds, padding)
    }

    override fun invoke(p1: MapElementsModelsContainer?, p2: List<ViaLatLng>, p3: Int): CameraUpdate? {
        return buildSpanUpdate(p1, p2, p3)
    }
}
