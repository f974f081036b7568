/*
 * Frames every drawn map element: all path points, both ends of each arc and every marker
 * position. It sets ROUTE as the current button and LOCATION as the next, the reverse of
 * ZoomOnFirstStopAndLocation, so the two alternate.
 */
package via.rider.features.trip_details.usecase.zoom_handling

import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.zoom_button.model.MultiLegZoomUiModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.MultiLegZoomType

class ZoomOnRoute :
    (TripRouteUIModel, MapElementsModelsContainer) -> ZoomState? {
    override fun invoke(
        tripRoute: TripRouteUIModel,
        map: MapElementsModelsContainer
    ): ZoomState? {
        val points = map.paths.map {
            it.points
        }.flatten() + map.arcs.map {
            listOf(it.start, it.end)
        }.flatten() + map.markers.map {
            it.latLng
        }
        // A container with no paths, arcs or markers yields null instead of a zoom on zero points.
        return if (points.isNotEmpty())
            ZoomState.ZoomOnPoints(
                points,
                MultiLegZoomUiModel(MultiLegZoomType.LOCATION),
                MultiLegZoomUiModel(MultiLegZoomType.ROUTE)
            )
        else
            null
    }
}
