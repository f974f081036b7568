package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.map.MapElementsModelsContainer
import via.rider.frontend.entity.ride.RideStatus

/**
 * Flow collector that maps each heartbeat and map elements pair to whether
 * map elements are present while the ride is accepted.
 *
 * @param downstream The downstream collector that will receive the boolean result.
 */
class MapElementsAcceptedCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Pair<HeartbeatInfo, MapElementsModelsContainer?>> {

    override suspend fun emit(value: Pair<HeartbeatInfo, MapElementsModelsContainer?>) {
        val (heartbeat, mapElementsContainer) = value
        val rideStatus = heartbeat.rideStatus

        // A null container, null models or an empty list all give false. The status comes from the
        // heartbeat itself, not from intermodal data.
        val containsConditionsSatisfied =
            (!mapElementsContainer?.models.isNullOrEmpty()) && (rideStatus == RideStatus.ACCEPTED)

        // False is emitted too, so the downstream gets one result per incoming pair.
        downstream.emit(containsConditionsSatisfied)
    }
}
