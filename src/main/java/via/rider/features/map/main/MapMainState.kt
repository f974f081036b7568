package via.rider.features.map.main

import kotlinx.coroutines.flow.StateFlow
import via.rider.frontend.entity.location.ViaLatLng

/** What the main map shows: the location at its centre and its zoom level. */
interface MapMainState {
    fun getCurrentLocation(): StateFlow<ViaLatLng?>

    fun getZoomLevel(): Float
}
