package via.rider.activities.multileg

import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.frontend.entity.ride.RideDetails

/**
 * Invokes mapping of a boarded ride into UI model form.
 */
class BoardedTripRouteModelProvider(
    private val viewModel: TripDetailsViewModel,
    private val rideDetails: RideDetails
) {
    /**
     * Maps the rideDetails given at construction again on every call.
     */
    suspend operator fun invoke() : TripRouteUIModel =
        viewModel.tripRouteMapper.mapBoardedRide(rideDetails)
}
