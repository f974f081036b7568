package via.rider.features.im_late.repo

import via.rider.frontend.entity.im_late.GetRideDetailsResponse
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.GetCancellationDetailsResponse

/** The booking of a late rider's ride, its cancellation fee, and its cancellation; failures throw the API error. */
interface ImLateRepository {
    suspend fun getRide(rideId: Long): GetRideDetailsResponse

    suspend fun getCancelFee(rideSupplier: RideSupplier, rideId: Long): GetCancellationDetailsResponse

    suspend fun cancelRide(rideId: Long): CancelPrescheduledRecurringSeriesRideResponse
}
