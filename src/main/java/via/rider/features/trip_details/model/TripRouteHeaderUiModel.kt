/*
 * Holds the route header for trip details: arrival and departure titles and times, a duration
 * label, the trip's legs and whether pickup is live. Every field except isLivePickup is nullable,
 * and all seven take part in value equality, hashing and toString.
 */
package via.rider.features.trip_details.model

import via.rider.features.proposal.model.TripLeg

class TripRouteHeaderUiModel(
    val arrivalTitle: String?,
    val arrivalTime: String?,
    val departureTitle: String?,
    val departureTime: String?,
    val durationText: String?,
    val tripLegList: List<TripLeg>?,
    val isLivePickup: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TripRouteHeaderUiModel) return false

        if (arrivalTitle != other.arrivalTitle) return false
        if (arrivalTime != other.arrivalTime) return false
        if (departureTitle != other.departureTitle) return false
        if (departureTime != other.departureTime) return false
        if (durationText != other.durationText) return false
        // List equality compares legs element by element, so the result depends on TripLeg's own
        // equals; two null lists count as equal.
        if (tripLegList != other.tripLegList) return false
        if (isLivePickup != other.isLivePickup) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from 0 when arrivalTitle is null, and each further field is folded in with the
        // factor 31, nulls adding 0.
        var result = arrivalTitle?.hashCode() ?: 0
        result = 31 * result + (arrivalTime?.hashCode() ?: 0)
        result = 31 * result + (departureTitle?.hashCode() ?: 0)
        result = 31 * result + (departureTime?.hashCode() ?: 0)
        result = 31 * result + (durationText?.hashCode() ?: 0)
        result = 31 * result + (tripLegList?.hashCode() ?: 0)
        result = 31 * result + isLivePickup.hashCode()
        return result
    }

    override fun toString(): String {
        return "TripRouteHeaderUIModel(arrivalTitle=$arrivalTitle, arrivalTime=$arrivalTime, " +
                "departureTitle=$departureTitle, departureTime=$departureTime, " +
                "durationText=$durationText, tripLegList=$tripLegList, isLivePickup=$isLivePickup)"
    }
}
