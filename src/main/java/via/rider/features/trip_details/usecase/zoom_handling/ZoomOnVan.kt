/*
 * Zooms on the van alone, using the first VanMarker among the map markers, and returns null when
 * there is none. The next button is VAN_AND_DROPOFF, so this alternates with ZoomOnVanAndDropoff.
 */
package via.rider.features.trip_details.usecase.zoom_handling

import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.van_route.model.VanMarker
import via.rider.features.zoom_button.model.InRideZoomUiModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.InRideZoomType

class ZoomOnVan : (MapElementsModelsContainer) -> ZoomState? {
    override fun invoke(map: MapElementsModelsContainer): ZoomState? {
        val van = map.markers.filterIsInstance<VanMarker>().firstOrNull()?.latLng
        return if (van != null) {
            ZoomState.ZoomOnPoints(
                listOf(van),
                InRideZoomUiModel(InRideZoomType.VAN_AND_DROPOFF),
                InRideZoomUiModel(InRideZoomType.VAN_LOCATION)
            )
        } else {
            null
        }
    }
}
