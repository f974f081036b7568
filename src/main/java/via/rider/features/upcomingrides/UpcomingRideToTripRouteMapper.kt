/*
 * Builds the ordered step list for an upcoming journey's trip route. The list runs: a start step,
 * an optional walk to pickup, the ride card, an optional walk to the destination, and an arrival
 * step. Ride data comes from the first journey leg that carries any. Walk steps are chosen by
 * comparing the planned and requested addresses. Pickup times use the booking window when there is
 * one, otherwise the planned time. The ride card's icon URL is loaded through a suspend call to
 * the proposal option use case.
 */
package via.rider.features.upcomingrides

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import android.content.Context
import hinwech.neumunster.R
import java.util.Date
import java.util.concurrent.TimeUnit
import via.rider.activities.multileg.MultiLegIcons
import via.rider.analytics.logs.cancellation.CancelReasonShare
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase
import via.rider.features.trip_details.model.TripRouteEndLegUiModel
import via.rider.features.trip_details.model.TripRouteLegUIModel
import via.rider.features.trip_details.model.TripRouteStartLegUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.model.WalkingLegUIModel
import via.rider.features.upcomingrides.data.network.model.BookingDateWindow
import via.rider.features.upcomingrides.data.network.model.RideLocation
import via.rider.features.upcomingrides.data.network.model.RideStop
import via.rider.features.upcomingrides.data.network.model.UpcomingJourneyData
import via.rider.features.upcomingrides.data.network.model.UpcomingRideLegType
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.util.DateUtil

/**
 * Maps an upcoming journey to the trip route steps shown in trip details.
 */
class UpcomingRideToTripRouteMapper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getProposalOptionUseCase: GetProposalOptionUseCase
) {

    private fun formatDurationLabel(duration: Long): String {
        // The value is used directly as the minute count and raised to at least 1, so 0 shows as
        // "1". The same number selects the plural form and fills the placeholder.
        val legDurationInMinutes = duration.toInt().coerceAtLeast(1)
        return context.resources.getQuantityString(
            R.plurals.minimalisticTripDetailsDurationLabel,
            legDurationInMinutes,
            legDurationInMinutes
        )
    }

    /** Booking window times, else the planned pickup time. */
    private fun formatPickupTime(stop: RideStop): String? {
        // A window whose start and end are both missing formats to null, so the planned time is
        // tried next.
        val window = stop.bookingDateWindow
        if (window != null) {
            val formatted = formatBookingWindow(window)
            if (formatted != null) return formatted
        }
        val pickupTime = stop.plannedTime
        if (pickupTime != null) return formatEpochMillis(pickupTime.time)
        return null
    }

    /**
     * Puts the non-null parts in order, joined by ". ": the app-named title, the pickup time, the
     * drop-off label, the duration and the disclaimer. A missing address or time is skipped
     * without leaving an empty segment.
     */
    private fun buildTalkbackDescription(
        dropoffAddress: String?,
        pickupTimeStr: String?,
        rideDurationStr: String?,
        disclaimerLabel: String?
    ): String {
        val res = context.resources
        val appName = res.getString(via.rider.infra.R.string.app_name)
        val title = res.getString(R.string.talkback_via_leg_preview, appName)
        val dropoffLabel = dropoffAddress?.let { res.getString(R.string.microtransitCardDropoffLabel, it) }
        return listOfNotNull(title, pickupTimeStr, dropoffLabel, rideDurationStr, disclaimerLabel)
            .joinToString(". ")
    }

    /** Address if not empty, else description if not empty. */
    private fun displayAddress(location: RideLocation): String? =
        location.address?.takeIf { it.isNotEmpty() }
            ?: location.description?.takeIf { it.isNotEmpty() }

    private suspend fun getIconUrlForProposalOptions(proposalOptionsId: String?): String? = if (proposalOptionsId == null) {
        null
    } else {
        // Any failure in the lookup or in reading the icon URL becomes null, so the card is still
        // built without an icon.
        runCatching { getProposalOptionUseCase.getProposalOption(proposalOptionsId)?.getRectangleIconUrl() }.getOrNull()
    }

    private suspend fun mapLegToViaUiModel(
        rideId: Long?,
        pickupTime: Date?,
        pickupTimeStr: String?,
        rideDuration: String?,
        dropoffAddress: String?,
        numOfPassengers: Int?,
        canCancel: Boolean,
        proposalOptionsId: String?
    ): TripRouteViaLegUIModel {
        // The ride note is always non-null, so the talkback text always ends with it. It is also
        // shown as the leading disclaimer.
        val rideNote = context.getString(R.string.minimalisticTripDetailsRideNote)
        val iconUrl = getIconUrlForProposalOptions(proposalOptionsId)
        return TripRouteViaLegUIModel(
            icon = MultiLegIcons.getLegIconRes(UpcomingRideLegType.Via.type),
            rideId = rideId,
            type = UpcomingRideLegType.Via.type,
            pickupEta = pickupTimeStr?.let { context.getString(R.string.minimalisticTripDetailsPickupTime, it) },
            cardLabel = dropoffAddress?.let {
                // With no drop-off address, the label falls back to the singular plural text for a
                // drop-off stop point.
                context.getString(R.string.microtransitCardDropoffLabel, it)
            } ?: context.resources.getQuantityText(R.plurals.dropoff_stop_point, 1).toString(),
            isShortConnection = false,
            isHighDemand = false,
            numOfPassengers = numOfPassengers,
            allowChangePassengersAndLuggageInWfr = false,
            pickupLatLng = null,
            pickupTimestamp = pickupTime?.time,
            dropoffLatLng = null,
            allowShowingMicrotransitTripOptions = false,
            allowShowingImLateOption = false,
            allowShowingPaymentMethod = false,
            contentDescription = buildTalkbackDescription(
                dropoffAddress = dropoffAddress,
                pickupTimeStr = pickupTimeStr,
                rideDurationStr = rideDuration,
                disclaimerLabel = rideNote
            ),
            leadingDisclaimerLabel = rideNote,
            isMultiLegIntermodal = false,
            legsDetailsFlowType = LegsDetailsFlowType.NEXT_RIDES_BANNER,
            iconUrl = iconUrl,
            duration = rideDuration
        )
    }

    /**
     * Uses the fallback text when the journey has no pickup address for the title.
     */
    private fun createStartAtStep(journeyData: UpcomingJourneyData): TripRouteStartLegUIModel =
        TripRouteStartLegUIModel(
            text = journeyData.pickupAddressForTitle()
                ?.let { context.getString(R.string.minimalisticTripDetailsStartAt, it) }
                ?: context.getString(R.string.minimalisticTripDetailsStartAtFallback)
        )

    private fun createWalkStep(instructions: String): WalkingLegUIModel =
        WalkingLegUIModel(instructions, null, false, false, null, null, null)

    private fun createArriveAtDestinationStep(): TripRouteEndLegUiModel =
        TripRouteEndLegUiModel(
            text = context.getString(R.string.minimalisticTripDetailsArriveAtDestination)
        )

    /**
     * The timestamp is passed to the formatter in seconds, and the conversion truncates: 1,500,999
     * ms becomes 1,500 s.
     */
    private fun formatEpochMillis(millis: Long) =
        DateUtil.formatTimestamp(TimeUnit.MILLISECONDS.toSeconds(millis))

    /** Booking window times (start and end); the end is left out when it reads the same as the start. */
    private fun formatBookingWindow(window: BookingDateWindow): String? {
        val start = window.startTime?.let { formatEpochMillis(it.time) }
        val end = window.endTime?.let { formatEpochMillis(it.time) }
        // For example, if both times format as "10:00", only "10:00" is shown. If only the end
        // exists, only the end is shown.
        val endToShow = if (end == start) null else end

        return listOfNotNull(start, endToShow)
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" - ")
    }

    /**
     * Returns the ordered steps: start at, optional walk to pickup, via ride, optional walk to destination,
     * arrive at destination.
     */
    suspend fun map(journeyData: UpcomingJourneyData):
        List<TripRouteLegUIModel?> {
        // A null legs list, or a list where no leg has ride data, gives null.
        val viaRideData = journeyData.journeyLegs?.firstNotNullOfOrNull { it.viaRideData }
        // Each address is the location's non-empty address, else its non-empty description. It is
        // null when the ride data, the stop or the location is missing.
        val requestedPickupAddress = viaRideData?.pickup?.requestedLocation?.let { displayAddress(it) }
        val plannedPickupAddress = viaRideData?.pickup?.plannedLocation?.let { displayAddress(it) }
        val plannedDropoffAddress = viaRideData?.dropoff?.plannedLocation?.let { displayAddress(it) }
        val requestedDropoffAddress = viaRideData?.dropoff?.requestedLocation?.let { displayAddress(it) }

        // The list always has five entries, and the two walk slots may be null, so consumers must
        // skip null entries.
        return listOf(
            createStartAtStep(journeyData),
            if (plannedPickupAddress == null) {
                // A missing planned pickup address gives a generic walk-to-pickup step. This also
                // covers the case where no leg has ride data.
                createWalkStep(context.getString(R.string.Walk_to_pickup))
            } else if (plannedPickupAddress != requestedPickupAddress) {
                // For example, if "Main St 5" is planned but "Main St 1" was requested, the rider
                // walks to Main St 5.
                createWalkStep(context.getString(R.string.minimalisticTripDetailsWalkTo, plannedPickupAddress))
            } else {
                // A planned pickup equal to the requested one needs no walk, so this slot is null.
                null
            },
            mapLegToViaUiModel(
                rideId = viaRideData?.requestId?.toLongOrNull(),
                pickupTime = viaRideData?.pickup?.plannedTime,
                pickupTimeStr = viaRideData?.pickup?.let { formatPickupTime(it) },
                rideDuration = viaRideData?.duration?.let { formatDurationLabel(it) },
                dropoffAddress = plannedDropoffAddress,
                numOfPassengers = viaRideData?.numOfPassengers,
                canCancel = viaRideData?.canCancel ?: false,
                proposalOptionsId = viaRideData?.proposalOptionsId
            ),
            if (requestedDropoffAddress == null) {
                // A missing requested drop-off address gives a generic walk-to-destination step.
                createWalkStep(context.getString(R.string.Walk_to_destination))
            } else if (requestedDropoffAddress != plannedDropoffAddress) {
                // The walk goes from the planned drop-off to the requested address, the reverse of
                // the pickup comparison.
                createWalkStep(context.getString(R.string.minimalisticTripDetailsWalkTo, requestedDropoffAddress))
            } else {
                // When the requested and planned drop-off addresses match, no final walk is
                // needed.
                null
            },

            createArriveAtDestinationStep()
        )
    }

    companion object
}
