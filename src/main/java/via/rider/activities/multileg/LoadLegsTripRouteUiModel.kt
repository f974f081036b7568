/*
 * Requests the trip's legs through the view model's delegate, always saying no active rides exist,
 * and takes the passenger count from the current ride, or null without one. The response callback
 * updates _imLateState and announces the legs to the drawer.
 */
package via.rider.activities.multileg

import java.util.Collections
import via.rider.ViaRiderApplication
import via.rider.eventbus.event.DrawerVisibilityEvent
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideStatus

private suspend fun TripDetailsViewModel.loadLegsTripRouteUiModel(
    currentRideDetails: RideDetails?,
    rideStatus: RideStatus?,
    currentActiveRideId: Long?,
    proposalId: String,
    shouldShowViaLegArc: Boolean
) = requestLegsDelegate(
    rideStatus = rideStatus,
    currentActiveRideId = currentActiveRideId,
    doAnyActiveRidesExist = false,
    useIntermediateLoadingDialog = {
        _imLateState.value = imLateMapper.map(it)

        it.legs?.let { legsDetails ->
            // Use the legs merged with the active ride when available, otherwise the response legs
            val legs = currentRideDetails?.let { activeRideDetails ->
                mergeLegsWithRideDetails(legsDetails, activeRideDetails)
            } ?: legsDetails
            // Posted on the app-wide event bus only when the response has legs. It marks the
            // drawer visible and wraps the list read-only, so receivers cannot change it.
            ViaRiderApplication.getInstance().getEventBus().post(
                DrawerVisibilityEvent(true, Collections.unmodifiableList(legs), shouldShowViaLegArc)
            )
        }
    },
    proposalId = proposalId,
    numberOfPassengers = currentRideDetails?.rideInfo?.passengers
)
