package via.rider.features.booking_flow.usecases

import kotlinx.coroutines.flow.Flow
import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.frontend.entity.ride.TravelReasonDetails

/**
 * Holds the ride-details step: null while nothing is loaded, a failure when loading failed.
 * [reset] drops the edits of an aborted flow; [clear] also forgets the loaded details.
 */
interface RideDetailsSelectDelegate {
    fun observeRideDetails(): Flow<Result<BookingRideDetails>?>
    suspend fun initStep(step: BookingFlowStep.Details)
    suspend fun setNotesPickup(notesPickup: String)
    suspend fun setNotesDropoff(notesDropoff: String)
    suspend fun setTravelReason(travelReason: TravelReasonDetails?)
    fun reset()
    fun clear()
}
