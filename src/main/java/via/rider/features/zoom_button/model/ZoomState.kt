/*
 * Sealed set of camera targets that a zoom request can carry, from plain points and POI circles to
 * the two proposal views with optional map elements.
 */
package via.rider.features.zoom_button.model

import via.rider.features.map.MapElementsModelsContainer
import via.rider.frontend.entity.location.ViaLatLng

sealed interface ZoomState {
    object DefaultZoomState : ZoomState

    /**
     * Pickup comes before origin here, while ZoomOnOriginAndDestination puts origin first, so
     * positional calls must follow each constructor's order.
     */
    data class ZoomOnOriginAndPickup(
        val pickup: ViaLatLng,
        val origin: ViaLatLng,
        val mapElements: MapElementsModelsContainer?
    ) : ZoomState
    data class ZoomOnOriginAndDestination(
        val origin: ViaLatLng,
        val destination: ViaLatLng,
        val mapElements: MapElementsModelsContainer?
    ) : ZoomState

    /**
     * No check is made on the list, so an empty list is accepted here.
     */
    data class SimpleZoomOnPoints(
        val points: List<ViaLatLng>
    ) : ZoomState

    /**
     * Zoom on a single point with a specific target zoom level.
     */
    data class ZoomOnPoint(
        val center: ViaLatLng,
        val zoomLevel: Double,
    ) : ZoomState

    /**
     * Deprecated with an empty message, it still carries both the current and the next button
     * model along with its points.
     */
    @Deprecated("")
    data class ZoomOnPoints(
        val points: List<ViaLatLng>,
        val nextZoomButtonUIModel: ZoomButtonModel,
        val currentZoomButtonUIModel: ZoomButtonModel,
    ) : ZoomState

    /** Zoom to a POI geo-circle (by center + radius). */
    data class ZoomOnPoiGeoCircle(
        val center: ViaLatLng,
        val radius: Double,
    ) : ZoomState

    data object NoZoomState : ZoomState
}
