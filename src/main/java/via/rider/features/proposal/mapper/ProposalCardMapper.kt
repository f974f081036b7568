package via.rider.features.proposal.mapper

import android.content.Context
import hinwech.neumunster.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import via.rider.activities.multileg.MultiLegType
import via.rider.features.proposal.model.DepartureItem
import via.rider.features.proposal.model.TimeDisplay
import via.rider.features.proposal.model.TimeListMode
import via.rider.features.proposal.model.TimeValue
import via.rider.features.proposal.usecase.GetAlternativeLinesForProposalCardUseCase
import via.rider.frontend.entity.directions.TripInfo
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.frontend.entity.ride.recurring.LegPreview
import via.rider.util.DateUtil
import via.rider.util.RelativeDateTimeUtils

/**
 * Converts domain [RideInfo] into [TimeDisplay] for the proposal card bottom time row.
 *
 * Uses [GetAlternativeLinesForProposalCardUseCase] to fetch the alternative timetable
 * for rides whose first non-walking leg has alternative lines.
 *
 * Produces one of four [TimeDisplay] variants:
 * - [TimeDisplay.ScheduledTime] - static pickup window or fixed pickup time
 * - [TimeDisplay.LiveEta] - relative ETA text
 * - [TimeDisplay.AlternativeDepartures] - list of departure options
 * - [TimeDisplay.NoTime] - no time available
 */
class ProposalCardMapper(
    private val context: Context,
    private val getAlternativeLinesForProposalCardUseCase: GetAlternativeLinesForProposalCardUseCase,
) {
    /**
     * Maps the ride into a [TimeDisplay] the card can render directly.
     * Priority order:
     * 1. AlternativeDepartures when alternative lines exist
     * 2. ScheduledTime when the time display type is not PICKUP_ETA
     * 3. LiveEta when ETA is dynamic
     * 4. NoTime when no time is available
     */
    fun toProposalState(rideInfo: RideInfo): TimeDisplay {
        // Alternative departures take precedence. A null result means the ride has no alternative
        // lines or no pickup ETA, and falls through to the single-time variants.
        buildProposalsAndMode(rideInfo)?.let { (items, mode) ->
            return TimeDisplay.AlternativeDepartures(
                departures = items,
                timeListMode = mode
            )
        }

        val firstLeg = findFirstNonWalkingLeg(rideInfo)
        val tripId = firstLeg?.gtfsTripId
        val pickupLabel = formatPickupLabel(rideInfo)
        // formatPickupLabel is null only for alternative-line or PICKUP_ETA rides. Otherwise it is
        // non-null, but may be empty when the ride has no pickup timestamps.
        return if (pickupLabel != null) {
            TimeDisplay.ScheduledTime(
                timeText = pickupLabel,
                proposalPickupMarkerTimeText = pickupLabel,
                tripId = tripId
            )
        } else {
            // Only non-alternative PICKUP_ETA rides can yield a timestamp here. A null timestamp
            // ends in NoTime.
            val pickupTimestamp = resolvePickupTimestamp(rideInfo)
            if (pickupTimestamp != null) {
                TimeDisplay.LiveEta(
                    timeText = formatRelativeTime(pickupTimestamp),
                    proposalPickupMarkerTimeText = formatRelativeTime(pickupTimestamp, includePrefix = false),
                    tripId = tripId
                )
            } else {
                TimeDisplay.NoTime
            }
        }
    }

    /**
     * Builds the de-duplicated departure list (main trip plus alternatives) and its
     * [TimeListMode], or null when the ride has no alternative lines or no pickup ETA.
     */
    private fun buildProposalsAndMode(rideInfo: RideInfo): Pair<List<DepartureItem>, TimeListMode>? {
        val primaryLeg = findFirstNonWalkingLeg(rideInfo) ?: return null
        if (!hasAlternativeLines(primaryLeg)) return null

        // etaTime is required as the main departure. Without it, there is no anchor for fetching
        // alternatives.
        val primaryDepartureTs = rideInfo.pickup?.etaTime?.toLong() ?: return null
        val alternativeTrips = fetchAlternativeTrips(primaryLeg, primaryDepartureTs)
        val displayMode = resolveDisplayMode(primaryDepartureTs, alternativeTrips)
        // Sampled once, so every item's countdown is measured against the same instant.
        val now = nowSeconds()

        // The main item is built first, so deduplication always keeps it over an alternative with
        // the same label.
        val items = removeDuplicateLabels(
            buildProposalItems(
                primaryDepartureTs = primaryDepartureTs,
                primaryTripId = primaryLeg.gtfsTripId,
                alternativeTrips = alternativeTrips,
                displayMode = displayMode,
                now = now
            )
        )
        if (items.isEmpty()) return null

        val listMode = resolveTimeListMode(items)

        return items to listMode
    }

    /**
     * Builds a single departure item. Times within a minute show as "Now", times
     * under 60 min as a relative countdown, and anything else (or forced) as clock time.
     */
    private fun buildProposal(
        departureTs: Long,
        hasLiveData: Boolean,
        forceClockTime: Boolean,
        now: Long,
        tripId: String?,
    ): DepartureItem {
        // The conversion truncates toward zero: 119 s gives 1 minute, which shows "Now"; 120 s
        // gives 2. Past departures give zero or negative values and also show "Now".
        val minutesUntil = TimeUnit.SECONDS.toMinutes(departureTs - now).toInt()
        val timeValue = when {
            // Checked first, so in scheduled mode even imminent departures show clock time and
            // never "Now".
            forceClockTime -> TimeValue.AbsoluteTime(DateUtil.formatTimestamp(departureTs))
            minutesUntil <= 1 -> TimeValue.Now
            minutesUntil >= 60 -> TimeValue.AbsoluteTime(DateUtil.formatTimestamp(departureTs))
            else -> TimeValue.RelativeMinutes(minutesUntil)
        }
        val isNow = timeValue is TimeValue.Now
        // A countdown counts as live only for trips with real-time data. Anything shown as "Now"
        // is always live.
        val isLive = isNow || (hasLiveData && minutesUntil < 60)
        val displayTime = when (timeValue) {
            is TimeValue.Now -> context.getString(R.string.scheduler_now)
            is TimeValue.RelativeMinutes -> formatRelativeTime(departureTs, includePrefix = false)
            is TimeValue.AbsoluteTime -> timeValue.formattedTime
        }
        return DepartureItem(departureTs, isLive, timeValue, displayTime, tripId)
    }

    /**
     * Builds the ordered list of departure items: main trip first, then alternatives.
     * Uses the same [displayMode] so all items stay consistent.
     */
    private fun buildProposalItems(
        primaryDepartureTs: Long,
        primaryTripId: String?,
        alternativeTrips: List<TripInfo>,
        displayMode: DisplayMode,
        now: Long,
    ): List<DepartureItem> {
        // The main trip's live flag follows the list-wide mode, not its own data, because it has
        // no actual departure field here.
        val mainItem = buildProposal(
            departureTs = primaryDepartureTs,
            hasLiveData = displayMode.useLiveEta,
            forceClockTime = displayMode.isScheduledEta,
            now = now,
            tripId = primaryTripId
        )

        // Trips with neither an actual nor a planned departure are dropped.
        val alternativeItems = alternativeTrips.mapNotNull { trip ->
            val ts = trip.effectiveDepartureTs() ?: return@mapNotNull null
            buildProposal(
                departureTs = ts,
                hasLiveData = trip.actualDepartureTs != null,
                forceClockTime = displayMode.isScheduledEta,
                now = now,
                tripId = trip.tripId
            )
        }

        return listOf(mainItem) + alternativeItems
    }

    /**
     * Decides whether to show live ETA or scheduled (clock) time for the ENTIRE list.
     * Live ETA is used only when some alternative has an actual departure time and
     * some alternative departs within 60 min; otherwise clock time is shown.
     */
    private fun resolveDisplayMode(
        primaryDepartureTs: Long,
        alternativeTrips: List<TripInfo>,
    ): DisplayMode {
        val now = nowSeconds()
        // Real-time data on any alternative is required for live mode. Proximity alone is not
        // enough.
        val anyHasAct = alternativeTrips.any { it.actualDepartureTs != null }

        // Condition A: At least one alternative is close (< 60 min)
        val anyColliding = alternativeTrips.any { trip ->
            val ts = trip.effectiveDepartureTs()
            // Past departures also count as soon, because the negative difference is below 60.
            ts != null && ts.isDepartingSoon(now)
        }

        // Condition B: The main trip is close AND no other trip is 60 min or more away
        val allWithinWindow = primaryDepartureTs.isDepartingSoon(now) &&
            alternativeTrips.none { trip ->
                val ts = trip.effectiveDepartureTs()
                ts != null && !ts.isDepartingSoon(now)
            }

        return DisplayMode(
            useLiveEta = anyHasAct && anyColliding,
            allWithin60Min = allWithinWindow
        )
    }

    /**
     * Derives the [TimeListMode] from whether the first item is "Now" and which
     * kinds of time values (clock time, countdown) appear in the list.
     */
    private fun resolveTimeListMode(items: List<DepartureItem>) =
        TimeListMode.compute(
            isFirstNow = items.firstOrNull()?.timeValue is TimeValue.Now,
            hasClock = items.any { it.timeValue is TimeValue.AbsoluteTime },
            hasCountdown = items.any { it.timeValue is TimeValue.RelativeMinutes }
        )

    /**
     * Removes duplicate display labels (case-insensitive) while preserving the original order.
     * For example, if three trips are all "Now", only the first is kept.
     */
    private fun removeDuplicateLabels(items: List<DepartureItem>): List<DepartureItem> {
        val seen = HashSet<String>()
        // Keyed on the rendered text, so two trips that both format as the same clock time or
        // "Now" collapse into the first one.
        return items.filter { seen.add(it.getDisplayTime().lowercase(Locale.getDefault())) }
    }

    /**
     * Fetches and extracts the list of TripInfo for alternative lines at the given departure time.
     */
    private fun fetchAlternativeTrips(leg: LegPreview, departureTs: Long): List<TripInfo> {
        // Results without a trip are skipped rather than failing the whole list.
        return getAlternativeLinesForProposalCardUseCase.execute(leg, departureTs)
            .mapNotNull { it.trip }
    }

    /** Returns the live actual time if available, otherwise the scheduled time. */
    private fun TripInfo.effectiveDepartureTs(): Long? =
        actualDepartureTs ?: plannedDepartureTs

    /** Returns the first leg in the ride that isn't walking. */
    private fun findFirstNonWalkingLeg(rideInfo: RideInfo): LegPreview? =
        rideInfo.legsPreview?.firstOrNull { it.type != MultiLegType.WALKING.type }

    /** Returns true if this leg has alternative transit lines available. */
    private fun hasAlternativeLines(leg: LegPreview): Boolean =
        !leg.alternativeLines.isNullOrEmpty() && leg.lineId != null

    /** Returns true if this is an alternative transit line ride. */
    private fun isAlternativeLineRide(rideInfo: RideInfo): Boolean {
        val firstNonWalkingLeg = rideInfo.legsPreview?.firstOrNull { !it.isWalkingType() }
        return firstNonWalkingLeg?.let { hasAlternativeLines(it) } == true
    }

    /** Check if a departure is within 60 min. */
    private fun Long.isDepartingSoon(now: Long): Boolean =
        TimeUnit.SECONDS.toMinutes(this - now) < 60

    /** Returns the current time in seconds since epoch. */
    private fun nowSeconds(): Long =
        System.currentTimeMillis() / 1000L

    /**
     * Returns the pickup timestamp for PICKUP_ETA rides, or null if it's not showable.
     * Priority: [RideInfo.pickupStartTs] > [RideInfo.pickup] ETA.
     * Alternative line rides return null.
     */
    private fun resolvePickupTimestamp(rideInfo: RideInfo): Long? {
        if (isAlternativeLineRide(rideInfo)) return null
        // Non-PICKUP_ETA rides are handled by formatPickupLabel, so both paths never produce a
        // time for the same ride.
        if (TimeDisplayType.PICKUP_ETA != rideInfo.timeDisplayType) return null

        // The start of the pickup window is preferred over the ETA when both exist.
        return rideInfo.pickupStartTs ?: rideInfo.pickup?.etaTime?.toLong()
    }

    /**
     * Formats a Unix timestamp as a human-readable relative time string.
     * @param includePrefix true = long format, false = short format.
     */
    private fun formatRelativeTime(timestamp: Long, includePrefix: Boolean = true): String {
        val timeFormat = if (includePrefix) {
            RelativeDateTimeUtils.TimeFormat.Long
        } else {
            RelativeDateTimeUtils.TimeFormat.Short
        }
        // Timestamps here are epoch seconds. The formatter expects milliseconds.
        return RelativeDateTimeUtils.formatRelativeTimeDetailed(
            context = context,
            timestamp = TimeUnit.SECONDS.toMillis(timestamp),
            timeFormat = timeFormat,
            minutesFormat = RelativeDateTimeUtils.MinutesFormat.Min,
            nowThresholdInMinutes = 1,
            caseFormat = RelativeDateTimeUtils.CaseFormat.Lowercase
        )
    }

    /**
     * Returns a pre-formatted pickup time label, or null to fall back to ETA.
     * Alternative line rides and PICKUP_ETA rides return null.
     */
    private fun formatPickupLabel(rideInfo: RideInfo): String? {
        val isAlternativeLine = isAlternativeLineRide(rideInfo)
        if (isAlternativeLine || rideInfo.timeDisplayType == TimeDisplayType.PICKUP_ETA) {
            return null
        }

        val etaTimestamp = rideInfo.pickup?.etaTime?.toLong()
        return formatPickupWindow(rideInfo, etaTimestamp)
    }

    /** Formats a pickup timestamp into a time range or single time string. */
    private fun formatPickupWindow(rideInfo: RideInfo, etaTimestamp: Long?): String {
        val startTimestamp = rideInfo.pickupStartTs
        if (startTimestamp != null) {
            val endTimestamp = rideInfo.pickupEndTs
            // With an end time, this shows a range. Without one, it shows the start time alone.
            return endTimestamp?.let { DateUtil.formatTimeRange(startTimestamp, it) }
                ?: DateUtil.formatTimestamp(startTimestamp)
        }

        if (etaTimestamp != null) {
            return DateUtil.formatTimestamp(etaTimestamp)
        }

        // Returns an empty label rather than null, so callers still choose ScheduledTime.
        return ""
    }

    private data class DisplayMode(
        val useLiveEta: Boolean,
        val allWithin60Min: Boolean
    ) {
        /**
         * Clock time is forced whenever live ETA is off.
         */
        val isScheduledEta: Boolean get() = !useLiveEta
    }
}
