/*
 * Fits the camera to a list of points supplied by the caller; the container is used only to size
 * the padding. The padding is the largest half-width among proposal and public transport markers,
 * capped at maxOffset, or 0 when there are none. Fewer than two points or a null container returns
 * null. invoke forwards to buildBoundsUpdate so the class can be passed as a three-argument
 * function.
 */
package via.rider.features.trip_details.usecase.zoom_padding

import javax.inject.Inject

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.ProposalMarker
import via.rider.features.map.PublicTransportMarker
import via.rider.features.zoom_button.MarkerSizeCalculator
import via.rider.frontend.entity.location.ViaLatLng

class ModelBoundsZoomCalculator @Inject constructor(mapElementsSizeAdapter: MarkerSizeCalculator) :
    ZoomPaddingBase(mapElementsSizeAdapter),
    (MapElementsModelsContainer?, List<ViaLatLng>, Int) -> CameraUpdate? {
    fun buildBoundsUpdate(mapElementsModelsContainer: MapElementsModelsContainer?, points: List<ViaLatLng>, maxOffset: Int
    ): CameraUpdate? {
        // With at least two points, the builder below always includes a point, so the build()
        // cannot throw.
        if (points.size < 2 || mapElementsModelsContainer == null) return null

        // include returns the same builder, so the fold threads one builder through every point
        // and yields the smallest box that holds them all.
        val bounds = points.map { it.googleStyleLatLng }.fold(LatLngBounds.Builder()) { builder, latLng ->
                builder.include(latLng)
            }.build()

        // This dispatches to the override below, so markers of any other type add no padding,
        // however wide they are.
        val padding = computePadding(mapElementsModelsContainer, maxOffset)

        return CameraUpdateFactory.newLatLngBounds(bounds, padding)
    }

    // Only proposal and public transport markers count towards the padding.
    override fun computePadding(mapElementsModelsContainer: MapElementsModelsContainer, maxOffset: Int): Int =
        maxPaddingOf(
            mapElementsModelsContainer.markers
                .filter { it is ProposalMarker || it is PublicTransportMarker },
            maxOffset
        )

    /**
     * This only delegates, so a caller using the function type gets the same null rules as
     * buildBoundsUpdate.
     */
    override fun invoke(p1: MapElementsModelsContainer?, p2: List<ViaLatLng>, p3: Int): CameraUpdate? {
        return buildBoundsUpdate(p1, p2, p3)
    }
}
