/*
 * Turns the rider's latest origin and destination selections into a booking-readiness state. The
 * two selection flows are combined into pairs, and stateOf judges each pair in a fixed order: a
 * missing or unapproved end, then an end waiting for a manual point, then the route check, else
 * Ready. Repeated equal states are dropped.
 */
package via.rider.viewmodel.mapactivity

import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase
import via.rider.viewmodel.mapactivity.entities.LocationResolution
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/** Follows the rider's origin and destination choices and tells whether they can be booked. */
class GetReadyForBookingStateUseCase @Inject constructor(
    private val selectionRepository: OriginDestinationUserSelectionRepository,
    private val isRoutePermittedUseCase: IsRoutePermittedUseCase,
) {
    /**
     * mapLatest cancels a route check still running when a newer pair arrives, so only the newest
     * pair's state is emitted; distinctUntilChanged then turns, for example, two moves inside a
     * permitted area into a single Ready.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observe(): Flow<ReadyForBookingState> =
        combine(selectionRepository.getOriginSelectionFlow(), selectionRepository.getDestinationSelectionFlow()) { origin, destination ->
            origin to destination
        }.mapLatest { (origin, destination) -> stateOf(origin, destination) }.distinctUntilChanged()

    /**
     * Each call builds a new flow from observe(), so each collector runs its own route checks.
     */
    fun getReadyForBookingFlow(): Flow<ReadyForBookingState> = observe()

    /**
     * Same flow as getReadyForBookingFlow.
     */
    fun getReadyForBookingState(): Flow<ReadyForBookingState> = observe()

    /**
     * The first matching branch wins, so a missing end returns NotReady without the route check
     * being called.
     */
    private suspend fun stateOf(origin: UserLocationSelection?, destination: UserLocationSelection?): ReadyForBookingState = when {
        origin == null || destination == null || origin.isLocationPendingApproval || destination.isLocationPendingApproval ->
            ReadyForBookingState.NotReady
        // A location in a set-points area waits for the rider's point from the MSP list.
        origin.locationResolution is LocationResolution.PendingManualAddressSelection ||
            destination.locationResolution is LocationResolution.PendingManualAddressSelection -> ReadyForBookingState.NotReady
        // Reached only with both ends approved and resolved; a refused route gives
        // PolygonBlockerViolation rather than NotReady.
        !isRoutePermittedUseCase.isRoutePermitted(origin.latLng, destination.latLng) -> ReadyForBookingState.PolygonBlockerViolation
        else -> ReadyForBookingState.Ready
    }
}
