/*
 * Holds optional booking extras: travel reasons, pickup and drop-off notes, passenger count and
 * plus-one types, each defaulting to null.
 */
package via.rider.features.im_late.models

import via.rider.frontend.entity.rider.PlusOneType

data class BookedProposalDetails(
    val travelReasons: String? = null,
    val pickupNotes: String? = null,
    val dropoffNotes: String? = null,
    val passengerCount: Int? = null,
    val plusOneTypes: List<PlusOneType>? = null,
)
