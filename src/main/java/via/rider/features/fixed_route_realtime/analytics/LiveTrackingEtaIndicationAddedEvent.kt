/*
 * Builds the live-tracking analytics event for an added ETA indication, sent only under analytics
 * consent. The constructor writes its arguments into the inherited parameters map as strings under
 * fixed keys: timestamp, ETA, trip id and leg number always, the rest only when present.
 */
package via.rider.features.fixed_route_realtime.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/** Event reporting that an ETA indication was added to live tracking. */
class LiveTrackingEtaIndicationAddedEvent(
    etaMinutes: Int,
    tripId: String,
    legNumber: Int,
    source: String?,
    rideStatus: String?,
    rideType: String?,
    rideId: String?,
    totalViaLegs: Int?,
    totalLegs: Int?,
    viaTripLeg: Int?,
    tripLeg: Int?,
    tripPosition: Int?,
    tripPositionViaExcluded: Int?,
    pickupStationId: String? = null,
    dropoffStationId: String? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {

    override val name: String
        get() = "live_tracking_eta_indication_added"

    init {
        // Taken when this event object is created, in epoch milliseconds.
        parameters["client_ts"] = System.currentTimeMillis().toString()
        parameters["ETA"] = etaMinutes.toString()
        parameters["trip_id"] = tripId
        parameters["leg_num"] = legNumber.toString()

        // A null optional value leaves its key out of the map entirely.
        source?.let { parameters["source"] = it }
        rideStatus?.let { parameters["ride_status"] = it }
        rideType?.let { parameters["ride_type"] = it }
        rideId?.let { parameters["ride_id"] = it }
        totalViaLegs?.let { parameters["total_via_legs"] = it.toString() }
        totalLegs?.let { parameters["total_legs"] = it.toString() }
        // Leg indexes of zero or below are dropped too, e.g. viaTripLeg = 0 adds no via_trip_leg
        // key while 2 adds "2".
        viaTripLeg?.takeIf { it > 0 }?.let { parameters["via_trip_leg"] = it.toString() }
        tripLeg?.takeIf { it > 0 }?.let { parameters["trip_leg"] = it.toString() }
        // Positions have no such check, so 0 is still sent.
        tripPosition?.let { parameters["trip_position"] = it.toString() }
        tripPositionViaExcluded?.let { parameters["trip_position_via_excluded"] = it.toString() }
        pickupStationId?.let { parameters["pickup_station_id"] = it }
        dropoffStationId?.let { parameters["dropoff_station_id"] = it }
    }
}
