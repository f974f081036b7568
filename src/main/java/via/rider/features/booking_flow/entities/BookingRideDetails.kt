/*
 * Carries origin and destination names, optional notes and travel reason choices for the ride
 * details step.
 */
package via.rider.features.booking_flow.entities

import via.rider.frontend.entity.ride.TravelReasonDetails

data class BookingRideDetails(
    val showLocationComments : Boolean,
    val travelReasonDetails : List<TravelReasonDetails>?,
    val originName: String,
    val notesPickup : String? = null,
    val destinationName: String,
    val notesDropoff : String? = null,
    val selectedTravelReason: TravelReasonDetails? = null
){
    /**
     * A null list means no reason is required; otherwise a selection is needed.
     */
    fun isTravelReasonValid() : Boolean = travelReasonDetails == null || selectedTravelReason != null

}
