package via.rider.activities.multileg

import via.rider.features.map.LiveFixedRouteVehicleMarker
import via.rider.features.map.MapElementsModelsContainer

internal class ZoomToIncludeLiveMarkerElements {
    // True when any of the map elements is a live vehicle marker.
    suspend operator fun invoke(models: MapElementsModelsContainer): Boolean {
        // An empty container returns false straight away.
        if ((models.models.isEmpty())) {
            return false
        }
        // Stops at the first live marker, so the order of the models does not change the result.
        for (markerModel in models.models) {
            val isLiveMarker = markerModel is LiveFixedRouteVehicleMarker
            if (isLiveMarker) {
                return true
            }
        }
        return false
    }
}
