/*
 * Frames the van, the drop-off point and the van's route polyline, then offers VAN_LOCATION as the
 * next button. Only the first marker or path of each type is used.
 */
package via.rider.features.trip_details.usecase.zoom_handling

import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.InvisibleDropoffMarker
import via.rider.features.van_route.model.VanMarker
import via.rider.features.van_route.model.VanRoutePolyline
import via.rider.features.zoom_button.model.InRideZoomUiModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.InRideZoomType

class ZoomOnVanAndDropoff : (MapElementsModelsContainer) -> ZoomState? {
    override fun invoke(map: MapElementsModelsContainer): ZoomState? {
        val van = map.markers.filterIsInstance<VanMarker>().firstOrNull()?.latLng
        val dropoff = map.markers.filterIsInstance<InvisibleDropoffMarker>().firstOrNull()?.latLng
        // A missing van route polyline only narrows the frame to the two markers and does not
        // cancel the zoom.
        val vanPolyline = map.paths.filterIsInstance<VanRoutePolyline>().firstOrNull()?.points ?: emptyList()
        // Both the van and the drop-off markers are required, and lacking either returns null. For
        // example, with a 10-point polyline the zoom covers 12 points: the van, then the drop-off,
        // then the polyline.
        return if (van != null && dropoff != null) {
            ZoomState.ZoomOnPoints(
                listOf(van, dropoff) + vanPolyline,
                InRideZoomUiModel(InRideZoomType.VAN_LOCATION),
                InRideZoomUiModel(InRideZoomType.VAN_AND_DROPOFF)
            )
        } else {
            null
        }
    }
}
