/*
 * Models the time a proposal shows: a live ETA, a scheduled time, a list of alternative
 * departures, or nothing. Derived properties on the interface compute per-variant results, so
 * callers read departure text, trip live flags and primary status without matching on the variant.
 */
package via.rider.features.proposal.model

public sealed interface TimeDisplay {
    public val departuresTimeText: String?
        get() = (this as? TimeDisplay.AlternativeDepartures)?.joinedTimes

    /**
     * LiveEta and ScheduledTime give a single entry only when their tripId is non-null, and an
     * empty map otherwise.
     */
    public val tripLiveStatuses: Map<String, Boolean>
        get() = when (this) {
            is TimeDisplay.LiveEta,
            is TimeDisplay.ScheduledTime -> primaryTripStatus?.asPair()?.let(::mapOf).orEmpty()

            is TimeDisplay.AlternativeDepartures -> {
                // Departures without a tripId are dropped. If two departures share a tripId, toMap
                // keeps the later one's live flag.
                departures.mapNotNull { departure ->
                    departure.tripId?.let { tripId -> tripId to departure.isLive }
                }.toMap()
            }

            TimeDisplay.NoTime -> emptyMap()
        }

    /**
     * For alternative departures the first departure stands for the primary trip, and an empty
     * list gives null.
     */
    public val primaryTripStatus: PrimaryTripLiveStatus?
        get() = when (this) {
            is TimeDisplay.LiveEta -> PrimaryTripLiveStatus(tripId, isLive = true)

            is TimeDisplay.ScheduledTime -> PrimaryTripLiveStatus(tripId, isLive = false)

            is TimeDisplay.AlternativeDepartures -> departures.firstOrNull()?.let { departure ->
                PrimaryTripLiveStatus(departure.tripId, departure.isLive)
            }

            TimeDisplay.NoTime -> null
        }

    public data class LiveEta(
        val timeText: String,
        val proposalPickupMarkerTimeText: String,
        val tripId: String?
    ) : TimeDisplay

    public data class ScheduledTime(
        val timeText: String,
        val proposalPickupMarkerTimeText: String,
        val tripId: String?
    ) : TimeDisplay

    public data class AlternativeDepartures(
        val departures: List<DepartureItem>,
        val timeListMode: TimeListMode
    ) : TimeDisplay {
        val joinedTimes: String
            get() = departures.joinToString(", ") { it.getDisplayTime() }

        val hasLiveDeparture: Boolean
            get() = departures.any { it.isLive }
    }

    public data object NoTime : TimeDisplay
}
