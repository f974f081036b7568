/*
 * Maps a proposal's time display to trip-details pickup-time settings: a relative, absolute or now
 * format plus the live flag of the primary trip status.
 */
package via.rider.features.proposal.usecase

import via.rider.features.proposal.model.TimeDisplay
import via.rider.features.proposal.model.TimeValue
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.features.trip_details.model.PickupTimeFormat

class PickupTimeMapper {

    fun toTripDetails(model: TimeDisplay): PickupTimeConfig? {
        // A missing primary trip status returns null before the display variant is checked.
        val primaryTripStatus = model.primaryTripStatus ?: return null
        val live = primaryTripStatus.isLive
        return when (model) {
            is TimeDisplay.LiveEta ->
                PickupTimeConfig(live = live, format = PickupTimeFormat.RELATIVE)

            is TimeDisplay.ScheduledTime ->
                PickupTimeConfig(live = live, format = PickupTimeFormat.ABSOLUTE)

            is TimeDisplay.AlternativeDepartures -> {
                // Only the first departure decides the format; departures must be non-empty, since
                // first() throws otherwise.
                val fmt = when (model.departures.first().timeValue) {
                    is TimeValue.Now -> PickupTimeFormat.NOW
                    is TimeValue.RelativeMinutes -> PickupTimeFormat.RELATIVE
                    is TimeValue.AbsoluteTime -> PickupTimeFormat.ABSOLUTE
                }
                PickupTimeConfig(live = live, format = fmt)
            }

            // NoTime yields null even when a trip status exists.
            TimeDisplay.NoTime -> null
        }
    }
}
