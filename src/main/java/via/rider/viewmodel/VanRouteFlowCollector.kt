/*
 * Reacts to map-element updates by checking the latest heartbeat. When the ride is ACCEPTED and
 * has no inter-modal data, it asks the view model to show the walking route. The container's
 * contents are never read, so each emission only triggers this check.
 */
package via.rider.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.eventbus.event.ShowWalkingRouteEvent
import via.rider.features.map.MapElementsModelsContainer
import via.rider.frontend.entity.ride.RideStatus

internal class VanRouteFlowCollector(
    private val viewModel: LegacyMapViewModel
) : FlowCollector<MapElementsModelsContainer> {
    override suspend fun emit(value: MapElementsModelsContainer) {
        onRouteUpdate(value)
    }

    private fun onRouteUpdate(container: MapElementsModelsContainer) {
        with(viewModel) {
            with(heartbeatInfoRepository.getHeartbeatInfo()) {
                if (rideStatus == RideStatus.ACCEPTED && interModalData == null) {
                    onShowWalkingRoute(ShowWalkingRouteEvent())
                }
            }
        }
    }
}
