/*
 * Builds a camera update that fits every path point, arc endpoint and marker of a map elements
 * container. The padding comes from the base class: the largest element half-width, capped at
 * maxOffset. The class also implements a two-argument function type, and invoke forwards to
 * buildContainerBoundsUpdate.
 */
package via.rider.features.trip_details.usecase.zoom_padding

import javax.inject.Inject

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.zoom_button.MarkerSizeCalculator

class ContainerZoomCalculator @Inject constructor(mapElementsSizeAdapter: MarkerSizeCalculator) :
    ZoomPaddingBase(mapElementsSizeAdapter),
    (MapElementsModelsContainer?, Int) -> CameraUpdate? {
    fun buildContainerBoundsUpdate(mapElementsModelsContainer: MapElementsModelsContainer?, maxOffset: Int) : CameraUpdate? {
        if (mapElementsModelsContainer == null) return null

        val points = mutableListOf<LatLng>()

        mapElementsModelsContainer.paths.forEach { path ->
            points += path.points.map { it.googleStyleLatLng}
        }

        // Only each arc's start and end go into the bounds, not points along the arc.
        mapElementsModelsContainer.arcs.forEach { arc ->
            points += arc.start.googleStyleLatLng
            points += arc.end.googleStyleLatLng
        }

        mapElementsModelsContainer.markers.forEach { marker ->
            points += marker.latLng.googleStyleLatLng
        }

        // A container with no paths, arcs or markers returns null, because
        // LatLngBounds.Builder.build() throws when nothing was included.
        if (points.isEmpty()) return null

        val bounds = LatLngBounds.Builder().apply {
            points.forEach { include(it) }
        }.build()

        // The base computePadding takes the largest half-width over container.models; for example,
        // half-widths 20 and 45 with maxOffset 40 give 40.
        val padding = computePadding(mapElementsModelsContainer, maxOffset)

        return CameraUpdateFactory.newLatLngBounds(bounds, padding)
    }

    override fun invoke(p1: MapElementsModelsContainer?, p2: Int): CameraUpdate? {
        return buildContainerBoundsUpdate(p1, p2)
    }
}
