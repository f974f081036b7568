/*
 * Extension functions that connect a LegacyMapViewModel to heartbeat, sub-service and map-element
 * flows and to the POI types use case. Each listener launches its own coroutine in viewModelScope,
 * so collection ends when that scope is cancelled. The repository and use case are fetched from
 * the AppComponent and PoiEntryPoint singletons on every read of the top-level getters. Heartbeat
 * data reaches the view model through callbacks in observeHeartbeat or through direct reads, as in
 * getRideBounds.
 */
package via.rider.viewmodel

import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import via.rider.AppComponent
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.poi.GetPoiTypesUseCase
import via.rider.features.poi.di.PoiEntryPoint
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideStatus
import via.rider.statemachine.payload.LegacyPayload
import via.statemachine.State

/**
 * Not cached: every access calls AppComponent again and uses whatever handler it returns at that
 * moment.
 */
internal val heartbeatInfoRepository: HeartbeatInfoRepository
    get() = resolveHeartbeatInfoRepository()

private fun resolveHeartbeatInfoRepository(): HeartbeatInfoRepository {
    return AppComponent.getInstance().getHeartBeatHandler()
}

fun getPoiTypesUseCase(): GetPoiTypesUseCase {
    return poiDiComponent.poiTypesUseCase
}

val poiDiComponent: PoiEntryPoint
    get() = PoiEntryPoint.getInstance()

/**
 * Calls onRideStatusChanged at most once, because take(1) stops collection after the first
 * heartbeat whose status differs from rideStatus. While no such heartbeat arrives, the coroutine
 * keeps waiting until viewModelScope is cancelled.
 */
internal fun LegacyMapViewModel.awaitRideStatusNot(rideStatus: RideStatus, onRideStatusChanged: Runnable) {
    viewModelScope.launch {
        heartbeatInfoRepository
            .getHeartbeatInfoFlow()
            .filter { it.rideStatus != rideStatus }
            .take(1)
            .collect {
                onRideStatusChanged.run()
            }
    }
}

/**
 * Nulls are removed before distinctUntilChanged, so the ids 5, null, 5 send one heartbeat for 5,
 * while 5, 7 sends two.
 */
internal fun LegacyMapViewModel.invalidateHeartBeatOnProposalIdChange(proposalIdFlow: StateFlow<Long?>) {
    viewModelScope.launch {
        proposalIdFlow
            .mapNotNull { it }
            .distinctUntilChanged()
            .collect {
                sendHeartBeat(it)
            }
    }
}

/**
 * Info and failures are collected in two separate coroutines, so an emission on the failure flow
 * does not stop heartbeat updates.
 */
internal fun LegacyMapViewModel.observeHeartbeat(
    onHeartbeatInfo: (HeartbeatInfo) -> Unit,
    onFailure: (Throwable) -> Unit,
) {
    viewModelScope.launch {
        heartbeatInfoRepository.getHeartbeatInfoFlow()
            .collect(HeartbeatCollector(onHeartbeatInfo))
    }

    viewModelScope.launch {
        heartbeatInfoRepository.heartbeatFailureFlow
            .collect(HeartbeatFailureCollector(onFailure))
    }
}

/**
 * Returns at once, and execute runs later in viewModelScope.
 */
internal fun LegacyMapViewModel.fetchPoiTypes() {
    LegacyMapViewModel.LOGGER.debug("fetchPoiTypes")
    viewModelScope.launch {
        getPoiTypesUseCase().execute(true)
    }
}

/**
 * Every later emission repeats the POI types request that fetchPoiTypes makes.
 */
internal fun LegacyMapViewModel.listenForSubServiceChangesToRefreshPoiTypes(subServiceRepository: SubServiceRepository) {
    viewModelScope.launch {
        // Skip the current value; only react to later changes
        subServiceRepository.selectedSubServiceIdFlow
            .drop(1)
            .collect {
                getPoiTypesUseCase().execute(true)
            }
    }
}

/**
 * Null map events are skipped. Each non-null container goes to VanRouteFlowCollector, which checks
 * the current heartbeat.
 */
internal fun LegacyMapViewModel.listenToVanRouteFlowForShowWalkingPath() {
    viewModelScope.launch {
        mapElementsRepository.getMapEvents().filterNotNull().collect(VanRouteFlowCollector(this@listenToVanRouteFlowForShowWalkingPath))
    }
}

/**
 * Chooses the points the map should fit. When the rider has boarded, locations come from the
 * repository's latest heartbeat; otherwise they come from the heartbeat response in the state
 * machine payload.
 */
internal fun LegacyMapViewModel.getRideBounds(
    heartbeatInfoRepository: HeartbeatInfoRepository,
    state: State<LegacyPayload>,
): LatLngBounds {
    val hasBoarded = heartbeatInfoRepository.hasRideStatus(RideStatus.BOARDED)
    val hasApproachingVan = heartbeatInfoRepository.hasRideStatus(RideStatus.ACCEPTED)
    val vanLatLng: ViaLatLng?
    val boardingLatLng: ViaLatLng?
    val dropOffLatLng: ViaLatLng?
    if (hasBoarded) {
        vanLatLng = heartbeatInfoRepository.getHeartbeatInfo().vanInfo?.currentLocation?.latlng
        boardingLatLng =
            heartbeatInfoRepository.getHeartbeatInfo().pickupLocation?.latlng
        dropOffLatLng =
            heartbeatInfoRepository.getHeartbeatInfo().dropoffLocation?.latlng
    } else {
        vanLatLng =
            state.payload.heartBeatResponse.currentRideDetails?.rideInfo?.vanInfo?.currentLocation?.latlng
        boardingLatLng =
            state.payload.heartBeatResponse.currentRideDetails?.rideInfo?.pickup?.location?.latlng
        dropOffLatLng =
            state.payload.heartBeatResponse.currentRideDetails?.rideInfo?.dropoff?.location?.latlng
    }
    val rideBounds =
        when {
            // ACCEPTED is checked first, so if hasRideStatus reports both statuses, the
            // van-to-pickup pair wins. Example: a boarded ride with no drop-off location falls
            // back to the rider's current location alone.
            hasApproachingVan && vanLatLng != null && boardingLatLng != null -> listOf(
                vanLatLng, boardingLatLng
            )
            hasBoarded && vanLatLng != null && dropOffLatLng != null -> listOf(
                vanLatLng, dropOffLatLng
            )
            else -> listOf(this@getRideBounds.currentLocation)
        }
    // Every chosen point is converted and included, so a single point yields bounds covering only
    // that point.
    return LatLngBounds.builder().apply {
        rideBounds.forEach {
            it.googleStyleLatLng.let(this::include)
        }
    }.build()
}

internal fun LegacyMapViewModel.showDrawer() {
    drawerNavigation.show(DrawerScreen.Main())
}

/**
 * The second argument is always false from here.
 */
internal fun LegacyMapViewModel.sendHeartBeat(proposalId: Long?) {
    viewModelScope.launch { mHeartBeatManager.sendHeartBeatRequest(proposalId, false) }
}
