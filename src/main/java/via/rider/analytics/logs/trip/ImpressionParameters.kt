/*
 * Builds the key-value map of a trip itinerary impression as a HashMap of text, calling the given
 * event's helpers to format values. Trip status, ride id and proposal uuid fall back to the trip
 * route UI model when the explicit argument is null. Nullable numbers become text through
 * toString(), and nullable text goes through stringOrNull.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.trip_details.model.TripDetailsRideType
import via.rider.features.trip_details.model.TripRouteUIModel

/**
 * The parameters of a trip itinerary impression; missing values are sent as "null", through
 * [event]'s formatting.
 */
class ImpressionParameters(
    source: String?,
    tripStatus: String?,
    requestId: String?,
    rideId: String?,
    tripId: String?,
    proposalId: Long?,
    proposalUuid: String?,
    proposalType: String?,
    proposalPosition: Int?,
    tripPosition: Int?,
    tripPositionViaExcluded: Int?,
    legsNumber: Int?,
    legTypes: List<String?>,
    tripItineraryCta: String?,
    currentLegStage: Int?,
    currentLegType: String?,
    event: BaseAnalyticsEvent,
    uiModel: TripRouteUIModel?,
    endTripAvailable: Boolean,
    rideType: TripDetailsRideType?,
) : HashMap<String, String>() {

    init {
        // with(event) makes the event the innermost receiver, so stringOrNull and joinNonEmpty are
        // resolved on it.
        with(event) {
            put("source", stringOrNull(source))
            // The explicit tripStatus wins. Only when it is null is the UI model's ride status
            // used, and when both are missing, null is what gets formatted.
            put("trip_status", stringOrNull(tripStatus ?: uiModel?.rideStatus?.toString()))
            put("request_id", stringOrNull(requestId))
            put("ride_id", stringOrNull(rideId ?: uiModel?.rideId?.toString()))
            put("trip_id", stringOrNull(tripId))
            // A null proposalId is sent as the text "null", as are the null position, leg count
            // and leg stage values below.
            put("proposal_id", proposalId.toString())
            put("proposal_uuid", stringOrNull(proposalUuid ?: uiModel?.proposalUuid))
            put("proposal_type", stringOrNull(proposalType))
            put("proposal_position", proposalPosition.toString())
            put("trip_position", tripPosition.toString())
            put("trip_position_via_excluded", tripPositionViaExcluded.toString())
            put("legs_number", legsNumber.toString())
            put("leg_types", legTypes.joinNonEmpty())
            put("trip_itinerary_cta", stringOrNull(tripItineraryCta))
            put("current_leg_stage", currentLegStage.toString())
            put("current_leg_type", stringOrNull(currentLegType))
            put("end_trip_available", endTripAvailable.toString())
            // Sends the simple name of the ride type's runtime class, not its toString(). An
            // anonymous class would give a null name here.
            put("ride_type", stringOrNull(rideType?.let { it::class.simpleName }))
        }
    }
}
