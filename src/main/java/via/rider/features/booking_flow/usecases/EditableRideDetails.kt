package via.rider.features.booking_flow.usecases

import via.rider.frontend.entity.ride.TravelReasonDetails

/**
 * Ride details the rider can edit: location comments visibility, travel reasons and notes.
 * */
internal data class EditableRideDetails(
    val showLocationComments: Boolean,
    val travelReasonDetails: List<TravelReasonDetails>?,
    val notesPickup: String? = null,
    val notesDropoff: String? = null,
    val selectedTravelReason: TravelReasonDetails? = null,
)
