/*
 * Declares how the van route is drawn and tracked on the map from ride heartbeat state, with map
 * elements and van path exposed as flows.
 */
package via.rider.features.van_route

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.map.MapElementsModelsContainer
import via.rider.model.Bearing

interface VanRouteController {
    /**
     * Suspending, so it must be called from a coroutine or another suspend function.
     */
    suspend fun updateForRideState(rideState: HeartbeatInfo)
    fun isRouteVisible(): Boolean
    fun isFollowingVan(): Boolean
    fun clearRoute()
    fun setBearing(bearing: Bearing?)
    fun getMapEvents(): Flow<MapElementsModelsContainer?>
    fun getVanPathFlow(): StateFlow<LatLng?>
}
