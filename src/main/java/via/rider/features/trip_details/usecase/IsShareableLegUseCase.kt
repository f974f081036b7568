package via.rider.features.trip_details.usecase

import javax.inject.Inject
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.frontend.entity.ride.RideStatus

/**
 * A leg with the service can be shared once its ride is under way (accepted or boarded) in the live trip
 * details, not in the next-rides or proposal previews.
 */
class IsShareableLegUseCase @Inject constructor() {
    operator fun invoke(leg: TripRouteViaLegUIModel): Boolean =
        leg.rideId != null && leg.isOtherFlowType &&
            (leg.rideState == RideStatus.ACCEPTED || leg.rideState == RideStatus.BOARDED)
}
