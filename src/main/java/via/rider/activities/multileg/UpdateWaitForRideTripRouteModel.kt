/*
 * Builds the route model for an accepted ride by handing it to the view model's trip route mapper.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.CoroutineScope
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideSupplier

internal class UpdateWaitForRideTripRouteModel(
    private val viewModel: TripDetailsViewModel,
    private val rideDetails: RideDetails,
    private val rideSupplier: RideSupplier?
) {
    /**
     * Suspends while mapAcceptedRide converts the stored ride details, and passes a null supplier
     * through unchanged.
     */
    suspend operator fun invoke(coroutine: CoroutineScope): TripRouteUIModel {
        return viewModel.tripRouteMapper.mapAcceptedRide(
            rideDetails,
            rideSupplier
        )
    }
}
