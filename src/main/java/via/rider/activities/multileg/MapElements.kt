/*
 * Builds the map elements for the trip details screen by merging three sources: the trip route's
 * elements, the van route models passed in, and elements for fixed-route live trips. Tracking
 * targets are read once and used both to apply ETAs to the route and to derive the tracked trip id
 * sets and per-trip details for live trips.
 */
package via.rider.activities.multileg

import android.app.Application
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.fixed_route_realtime.data.model.FixedRouteLiveTrip
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.trip_details.model.TripRouteUIModel

/**
 * Either the route part or the fixed-route part can be null: the route part when the state is not
 * Success, the fixed-route part when there are no live trips.
 */
internal fun TripDetailsViewModel.mapElements(
    tripRouteState: ViewState<TripRouteUIModel>,
    liveTrips: List<FixedRouteLiveTrip>,
    vanRouteModels: MapElementsModelsContainer,
    zoomLevel: Float,
): MapElementsModelsContainer {
    val trackingTargets = fixedRouteRealTimeManager.trackingTargets()
    // Only a Success state yields route elements, after ETAs are applied and the result is
    // filtered for the zoom level. Loading or error states contribute nothing.
    val mappedElements = (tripRouteState as? ViewState.Success<TripRouteUIModel>)?.let {
        tripDetailsMapper.mapToElements(
            model = fixedRouteEtaMapper.applyEtas(it.data, trackingTargets),
            liveTrips = liveTrips,
            trackedTripIds = trackedIds
        )
    }?.let { zoomFilteredElements(it, zoomLevel) }

    val fixedRouteElements: MapElementsModelsContainer? = if (liveTrips.isNotEmpty()) {
        // Trip ids of every tracking target.
        val trackedTripIds = trackingTargets.flatMap { it.tripIds }.toSet()

        // First trip id of each tracking target.
        val trackedPrimaryTripIds = trackingTargets.mapNotNull { it.tripIds.firstOrNull() }.toSet()

        // Each trip id mapped to its target's details, for targets that have them.
        val detailsByTripId = trackingTargets
            .filter { it.details != null }
            .flatMap { target -> target.tripIds.map { it to target.details } }
            .toMap()

        // When two targets share a trip id, toMap keeps the later target's details. For targets A
        // and B that both list trip 7 with details, trip 7 gets B's details.
        fixedRouteDataMapper.mapLiveTripsToElements(
            getApplication<Application>(),
            liveTrips,
            trackedTripIds,
            trackedPrimaryTripIds,
            detailsByTripId,
        )
    } else {
        null
    }

    return mergeElementsFor(
        routeMapElements = mappedElements,
        vanRouteModels = vanRouteModels,
        fixedRouteMapElements = fixedRouteElements,
    )
}
