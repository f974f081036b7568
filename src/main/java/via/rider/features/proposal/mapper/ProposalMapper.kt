/*
 * Turns a RideProposal from the backend into the ProposalCardUIModel that a proposal card shows,
 * along with the map marker models for the pickup and for the route overview. buildProposal is the
 * entry point: it wraps the proposal in a RideProposalContainer, looks up the external provider
 * option, reads the schedule state from the optional delegate, and then builds legs, prices,
 * times, labels and map models. The leg, label and map helpers read only the RideProposal and
 * RideInfo passed in. Provider option lookups suspend and are run with runBlocking, so every
 * mapping call blocks its thread until they finish.
 */
package via.rider.features.proposal.mapper

import android.content.Context
import android.text.TextUtils
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.DesignSystemTheme
import hinwech.neumunster.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.MultiLegType
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.selectedTimeslot
import via.rider.features.flexity_reader.data.network.model.ProposalOption
import via.rider.features.intermodal.model.isTransitLeg
import via.rider.features.map.Identifiable
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.ProposalPickupMarkerModel
import via.rider.features.map.ProposalPointMarker
import via.rider.features.map.ProposalStraightWalkingPolyline
import via.rider.features.map.ProposalWalkingDurationChipMarker
import via.rider.features.map.ui.markers.LocationSelectionMarkers
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.model.ProposalId
import via.rider.features.proposal.model.TimeDisplay
import via.rider.features.proposal.model.TripLeg
import via.rider.features.proposal.model.LegLabel2
import via.rider.features.proposal.usecase.DurationFormatter
import via.rider.features.proposal.usecase.GetAlternativeLinesForProposalCardUseCase
import via.rider.features.proposal.usecase.GetLabelsUseCase
import via.rider.features.proposal.usecase.PickupTimeMapper
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.location.toViaLatLng
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.recurring.LegPreview
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.infra.logging.ViaLogger
import via.rider.model.LocationSource
import via.rider.model.getAddressName
import via.rider.util.DateTimeFormatters
import via.rider.util.DateUtil
import via.rider.util.LineColorResolver
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * Holds no mutable state between calls, so each buildProposal result depends only on its
 * arguments, the current schedule and the lookup results. When
 * bookingScheduleRideSelectViewModelDelegate is null, every proposal is mapped as an immediate,
 * non-recurring ride. context defaults to the application context and is only used to resolve
 * strings and plurals.
 */
class ProposalMapper(
    private val getProposalOptionUseCase: GetProposalOptionUseCase,
    private val getLabelsUseCase: GetLabelsUseCase,
    private val bookingMarkerMapper: LocationSelectionMarkers,
    private val bookingButtonMapper: ProposalButtonMapper,
    private val bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate?,
    private val pickupEtaDisplayModelMapper: ProposalCardMapper,
    private val getAlternativeLinesForProposalCardUseCase: GetAlternativeLinesForProposalCardUseCase,
    private val formatTripDurationUseCase: DurationFormatter,
    private val mapPickupTimeConfigUseCase: PickupTimeMapper,
    private val context: Context = ViaRiderApplication.getInstance().applicationContext,
) {

    /**
     * Builds the complete card model for one proposal. origin and destination are the user's
     * selections and are used as fallbacks for names and coordinates when rideInfo lacks them.
     * requestId is passed through unchanged.
     */
    fun buildProposal(
        it: RideProposal,
        origin: UserLocationSelection?,
        destination: UserLocationSelection?,
        requestId: String?
    ): ProposalCardUIModel {
        val originName = resolveOriginDisplayName(it, origin)
        val proposalContainer = mapToContainer(it)
        val proposalOption = getProposalOptionForContainer(proposalContainer)
        // Schedule state is read fresh on each call. A future reservation needs a selected
        // timeslot that is not "now". If there is no delegate or no schedule, scheduleStart is
        // null and the ride counts as immediate.
        val scheduleStart = bookingScheduleRideSelectViewModelDelegate
            ?.currentSchedule()
            ?.let { schedule -> selectedTimeslot(schedule) }
        val isFutureReservation = scheduleStart != null && !scheduleStart.isNow
        val pickupEtaDisplayModel = pickupEtaDisplayModelMapper.toProposalState(it.rideInfo)
        val proposalId = ProposalId(it.proposalUUID, it.proposalId)
        // Server leg previews win when present and are filtered for the PROPOSAL flow. Without
        // them, a synthetic walk, vehicle badge and walk list is built from pickup and dropoff
        // walking distances, with a null supplier treated as VIA.
        val legModels = it.rideInfo.legsPreview?.let { legPreviews ->
            fromLegPreview(
                legPreviews = legPreviews,
                rideInfo = it.rideInfo,
                flowType = LegsDetailsFlowType.PROPOSAL,
                rideSupplier = it.rideSupplier
            )
        } ?: it.run {
            buildWalkingAndBadgeLegs(
                rideInfo, rideSupplier ?: RideSupplier.VIA,
                badgeText = it.rideCategoryLabel
            )
        }
        val originalPrice = getOriginalPriceText(it.rideInfo)
        val discountedPrice = getRideCostText(it.rideInfo)
        val priceChangeReason = getPriceChangeReason(it.rideInfo)
        val tolls = it.rideInfo.tollRoadText
        // A prebooked ride shows the end of its dropoff window, while an immediate ride shows the
        // live dropoff ETA. Either one can be null, and then arrivalTime is null.
        val eta = formatDropoffEta(
            if (isFutureReservation) {
                it.rideInfo.dropoffEndTs
            } else {
                it.rideInfo.dropoff?.etaTime?.toLong()
            }
        )
        val duration = formatTripDurationUseCase.formatDuration(it.rideInfo.durationSec)

        val tileAction = bookingButtonMapper.buildCtaState(proposalContainer, proposalOption)
        val labels = getLabelsUseCase(it)
        val mapModels = buildPickupMapModels(
            rideProposal = it,
            pickupEtaDisplayModel = pickupEtaDisplayModel,
            originDisplayName = originName,
        )
        val originDestinationMapModels = buildOriginDestinationModels(
            origin = origin,
            destination = destination,
        )
        val isHighway = it.isHighWay ?: false

        val qrBadgeDisplayed = it.isQrBadgeDisplayed

        // This is read separately from scheduleStart. It only matters for
        // frequencyRecurringDescription, which getPickupEtaText also gates on isFutureReservation.
        val isRecurringSchedule = bookingScheduleRideSelectViewModelDelegate
            ?.currentSchedule()
            ?.rideScheduleSelection
            ?.isRecurringRideActive == true

        // Coordinates fall back from the server location to the user's selection and finally to a
        // default ViaLatLng(), so originLatLng and destinationLatLng are never null. pickupLatLng
        // and dropoffLatLng stay nullable.
        return ProposalCardUIModel(
            proposalId = proposalId,
            requestId = requestId,
            pickupEtaDisplay = pickupEtaDisplayModel,
            pickupAddressDescription = originName,
            tripLegList = legModels,
            priceChangeReason = priceChangeReason,
            originalRideCost = originalPrice,
            actualRideCost = discountedPrice,
            tollPrice = tolls,
            arrivalTime = eta,
            totalTripDuration = duration,
            proposalButtonModel = tileAction,
            isHighWay = isHighway,
            isQrBadgeDisplayed = qrBadgeDisplayed,
            isPrivateRide = it.rideSupplier == RideSupplier.VIA_PRIVATE,
            isExpressRide = it.rideSupplier == RideSupplier.VIA_EXPRESS,
            isExternalProvider = isThirdPartyProposal(it),
            rideSupplier = it.rideSupplier,
            labels = labels,
            pickupMapElementsModelsContainer = mapModels,
            routeOverviewMapElementsModelsContainer = originDestinationMapModels,
            originLatLng = it.rideInfo.origin.latlng ?: origin?.latLng ?: ViaLatLng(),
            destinationLatLng = it.rideInfo.destination.latlng ?: destination?.latLng ?: ViaLatLng(),
            pickupLatLng = it.rideInfo.pickup?.location?.latlng,
            dropoffLatLng = it.rideInfo.dropoff?.location?.latlng,
            externalProviderType = proposalOption?.proposalTypeData?.externalProviderType,
            frequencyRecurringDescription = getPickupEtaText(
                it.rideInfo,
                isRecurringSchedule,
                isFutureReservation
            ),
            isPrebookingRide = isFutureReservation,
            legsPreview = it.rideInfo?.legsPreview,
            pickupTimeConfig = mapPickupTimeConfigUseCase.toTripDetails(pickupEtaDisplayModel),
            prescheduledRideId = it.prescheduledRideId,
            liveTripIds = pickupEtaDisplayModel.tripLiveStatuses
        )
    }

    /**
     * A proposal counts as external only when it has no rideSupplier and at least one third-party
     * leg carries a non-blank proposalOptionsId. A proposal with any supplier set, even alongside
     * a third-party leg, is never external.
     */
    private fun isThirdPartyProposal(proposal: RideProposal): Boolean {
        val externalProposalOptions = proposal.rideInfo.legsPreview?.firstNotNullOfOrNull {
            if (it.isThirdPartyType() && (it.proposalOptionsId?.isNotBlank() == true))
                return@firstNotNullOfOrNull it

            return@firstNotNullOfOrNull null
        }
        return proposal.rideSupplier == null && externalProposalOptions != null
    }

    /**
     * Copies the proposal field by field into a new RideProposal, so the proposalType and
     * isScheduledRidesProposal assignments below change the copy rather than currentProposal. The
     * result is always wrapped as ProposalType.IMMEDIATE.
     */
    fun mapToContainer(currentProposal: RideProposal): RideProposalContainer {
        val proposal = RideProposal(
            currentProposal.proposalId,
            currentProposal.prescheduledRideId,
            currentProposal.proposalUUID,
            currentProposal.rideInfo,
            currentProposal.issueTime,
            currentProposal.expiryTime,
            currentProposal.timeToExpiry,
            currentProposal.isSharedTaxiBeta(),
            currentProposal.isNew(),
            currentProposal.isHighWay(),
            currentProposal.descriptionLabel,
            currentProposal.isLowEmission(),
            currentProposal.isQrBadgeDisplayed(),
            currentProposal.proposalType,
            currentProposal.doEtaInfo,
            currentProposal.rideCategoryLabel,
            currentProposal.rideSupplier,
            currentProposal.callToActionButtonText,
            currentProposal.isShowPublicTransportWfr(),
            currentProposal.currency,
            currentProposal.canShowRoute()
        )
        val proposalType = proposal.proposalType
        proposal.proposalType =
            if (!TextUtils.isEmpty(proposalType)) proposalType else "scheduled_rides"

        // This compares the original proposalType, before the default is applied. For example, a
        // null or empty type becomes "scheduled_rides" and gives true. Only
        // "multi_leg_public_transportation" and "multi_providers" give false.
        proposal.isScheduledRidesProposal =
            proposalType != "multi_leg_public_transportation" && proposalType != "multi_providers"

        val rideSupplier =
            if (proposal.rideSupplier != null) proposal.rideSupplier else RideSupplier.VIA

        // An empty call-to-action text is passed as null, so only a non-empty server text can
        // reach the container.
        return RideProposalContainer(
            ProposalType.IMMEDIATE,
            proposal,
            rideSupplier,
            null,
            false,
            proposal.currency,
            null,
            false,
            proposal.rideCategoryLabel,
            null,
            proposal.doEtaInfo,
            false,
            proposal.isShowPublicTransportWfr(),
            if (!TextUtils.isEmpty(proposal.callToActionButtonText)) proposal.callToActionButtonText else null,
            proposal.canShowRoute(),
        )
    }

    /**
     * Looks only at the first third-party leg. If that leg has no proposalOptionsId, the result is
     * null without checking later legs. Any exception thrown by the lookup also becomes null, and
     * the caller blocks until the lookup completes.
     */
    private fun getProposalOptionForContainer(proposalContainer: RideProposalContainer?): ProposalOption? {
        val proposalOptionsId = proposalContainer?.proposal?.rideInfo
            ?.legsPreview
            ?.firstOrNull { it.isThirdPartyType() }
            ?.proposalOptionsId
            ?: return null
        return runBlocking {
            runCatching {
                getProposalOptionUseCase.getProposalOption(proposalOptionsId)
            }.getOrNull()
        }
    }

    private fun getOriginalPriceText(
        rideInfo: RideInfo?,
    ): String? = rideInfo?.originalPriceAsString

    private fun getRideCostText(
        rideInfo: RideInfo?,
    ): String? = rideInfo?.getRideCostAsString()

    /**
     * A price change reason is only shown when there is a ride cost string to go with it. Without
     * one, the reason is dropped even if priceDetails has text.
     */
    private fun getPriceChangeReason(
        rideInfo: RideInfo?,
    ): String? {
        if (rideInfo?.rideCostAsString == null) return null
        return rideInfo.priceDetails?.priceChangeReasonText
    }

    private fun formatDropoffEta(
        dropOffEtaTs: Long?
    ): String? = dropOffEtaTs?.let(DateUtil::formatTimestamp)

    /**
     * Builds the legs in display order: walk to pickup, vehicle badge, walk from dropoff. A walk
     * whose distance converts to 0 or less is left out. For example, a 120 m pickup walk, a VIA
     * supplier and a 0 m dropoff walk give [WALKING, VIA]. The walking legs carry duration 0 here.
     */
    private fun buildWalkingAndBadgeLegs(
        rideInfo: RideInfo,
        rideSupplier: RideSupplier,
        badgeText: String?
    ): List<TripLeg> = buildList {
        rideInfo.pickup?.walkingDistanceInMeters
            ?.let { buildWalkingLeg(it.toInt()) }
            ?.let { add(it) }

        add(buildBadgeLeg(rideSupplier, badgeText))

        rideInfo.dropoff?.walkingDistanceInMeters
            ?.let { buildWalkingLeg(it.toInt()) }
            ?.let { add(it) }
    }

    /**
     * The leg is built first and then discarded by takeIf unless the distance is positive, so the
     * caller receives null and adds nothing.
     */
    private fun buildWalkingLeg(walkingInMeters: Int): TripLeg? =
        TripLeg(
            type = MultiLegType.WALKING,
            duration = 0,
            iconResources = MultiLegType.WALKING.plexIcon,
            iconHeight = 16.dp,
        ).takeIf { walkingInMeters > 0 }

    private fun buildBadgeLeg(
        rideSupplier: RideSupplier,
        badgeText: String?
    ): TripLeg =
        when (rideSupplier) {
            RideSupplier.VIA -> TripLeg(
                type = MultiLegType.VIA,
                duration = 0,
                iconResources = MultiLegType.VIA.plexIcon
            )
            RideSupplier.AUTONOMOUS_VEHICLE -> TripLeg(
                type = MultiLegType.VIA,
                duration = 0,
                iconResources = R.drawable.ic_av_car,
            )
            RideSupplier.PUBLIC_TRANSPORT -> TripLeg(
                type = MultiLegType.BUS,
                badgeList = if (badgeText == null) emptyList() else listOf(
                    LegLabel2.ColoredLegLabel(
                        title = badgeText,
                        lineColor = null,
                    )
                ),
                duration = 0,
                iconResources = MultiLegType.BUS.plexIcon
            )
            else -> TripLeg(
                type = MultiLegType.VIA,
                duration = 0,
                iconResources = MultiLegType.VIA.plexIcon
            )
        }

    /**
     * Only the PROPOSAL flow drops short intermediate walks, and other flows keep every preview.
     * For example, walks of [3, bus, 2, train, 4] minutes become [walk 3, bus, train, walk 4]. The
     * first and last walks survive even though they are short. Order is preserved, and each kept
     * preview maps to exactly one TripLeg.
     */
    fun fromLegPreview(
        legPreviews: List<LegPreview>,
        rideInfo: RideInfo? = null,
        flowType: LegsDetailsFlowType,
        rideSupplier: RideSupplier? = null
    ): List<TripLeg> {
        val previews =
            if (flowType == LegsDetailsFlowType.PROPOSAL) {
                legPreviews.filterIndexed { index, leg ->
                    !isShortWalkingLeg(
                        index = index,
                        lastIndex = legPreviews.lastIndex,
                        leg = leg
                    )
                }
            } else {
                legPreviews
            }

        return previews.map { leg ->
            buildLeg(
                leg = leg,
                rideInfo = rideInfo,
                rideSupplier = rideSupplier
            )
        }
    }

    // Intermediate walking legs shorter than 5 minutes are hidden in proposals.
    private fun isShortWalkingLeg(
        index: Int,
        lastIndex: Int,
        leg: LegPreview
    ): Boolean =
        index != 0 &&
                index != lastIndex &&
                leg.isWalkingType() &&
                leg.duration?.let { it < 5 } == true


    /**
     * A missing or unrecognised type falls back to GENERIC_PUBLIC_TRANSIT_FALLBACK. Duration is
     * filled only for walking legs, using 0 when unknown, and vehicle legs always get 0. Each leg
     * triggers two separate blocking provider option lookups, one for the icon URL and one for the
     * name.
     */
    private fun buildLeg(
        leg: LegPreview,
        rideInfo: RideInfo?,
        rideSupplier: RideSupplier?
    ): TripLeg {
        val multiLegType =
            leg.type?.let { MultiLegType.fromType(it) }
                ?: MultiLegType.GENERIC_PUBLIC_TRANSIT_FALLBACK

        val icon = when {
            multiLegType == MultiLegType.VIA &&
                    rideSupplier == RideSupplier.AUTONOMOUS_VEHICLE ->
                R.drawable.ic_av_car

            else ->
                multiLegType.plexIcon
        }

        // Walking legs use a smaller icon than vehicle legs
        val iconSize = if (multiLegType == MultiLegType.WALKING) 16.dp else 20.dp

        return TripLeg(
            type = multiLegType,
            badgeList = buildLegLabels(rideInfo, leg),
            duration = if (leg.isWalkingType()) leg.duration ?: 0 else 0,
            isShortConnection = leg.isShortConnection(),
            iconUrl = getIconForProposalOptions(leg.proposalOptionsId),
            proposalOptionsName = getNameForProposalOptions(leg.proposalOptionsId),
            iconResources = icon,
            iconHeight = iconSize,
        )
    }

    /**
     * A null id skips the lookup. A failing lookup or a missing option yields null, so the leg
     * simply has no remote icon URL.
     */
    private fun getIconForProposalOptions(proposalOptionsId: String?): String? {
        proposalOptionsId ?: return null
        return runBlocking {
            try {
                getProposalOptionUseCase.getProposalOption(proposalOptionsId)?.getRectangleIconUrl()
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Same lookup as the icon, but reads the option's name. Null id, a missing option or an
     * exception all give a null name.
     */
    private fun getNameForProposalOptions(proposalOptionsId: String?): String? {
        proposalOptionsId ?: return null
        return runBlocking {
            try {
                getProposalOptionUseCase.getProposalOption(proposalOptionsId)?.name
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun buildLegLabels(
        rideInfo: RideInfo?,
        leg: LegPreview
    ): List<LegLabel2.ColoredLegLabel> {
        val lineName = leg.lineId ?: leg.lineName

        // Alternative lines need the proposal's pickup ETA as a reference time. Without it, the
        // leg gets no labels at all, not even its own line.
        if (hasAlternativeLines(leg)) {
            val proposalDepartureTs = rideInfo?.pickup?.etaTime?.toLong() ?: return emptyList()
            return buildAlternativeLegLabels(proposalDepartureTs, leg)
        }

        // A train, subway or tram leg is labelled with lineId only when it lists stops. Without
        // stops, it falls through to the generic label below.
        if (leg.isTrainType() || leg.isSubwayType() || leg.isTramType()) {
            val hasStops = !leg.stops.isNullOrEmpty()
            if (hasStops) {
                return listOf(
                    LegLabel2.ColoredLegLabel(
                        title = leg.lineId,
                        lineColor = LineColorMapper.parse(leg.lineColor)
                    )
                )
            }
        }

        if (leg.isWalkingType() || lineName == null) {
            return emptyList()
        }

        return listOf(
            LegLabel2.ColoredLegLabel(
                title = lineName,
                lineColor = LineColorMapper.parse(leg.lineColor)
            )
        )
    }

    /**
     * Both conditions are required, because the alternative label list is anchored on lineId as
     * its first entry.
     */
    private fun hasAlternativeLines(leg: LegPreview): Boolean =
        !leg.alternativeLines.isNullOrEmpty() && leg.lineId != null

    /**
     * The leg's own line always comes first. Alternatives from the use case are deduplicated by
     * short name, and any entry matching the leg's own lineId is removed. For example, primary
     * "S1" with alternatives [S1, S2, S2, S3] gives labels S1, S2, S3.
     */
    private fun buildAlternativeLegLabels(
        proposalDepartureTs: Long,
        leg: LegPreview
    ): List<LegLabel2.ColoredLegLabel> = buildList {
        add(
            LegLabel2.ColoredLegLabel(
                title = leg.lineId.orEmpty(),
                lineColor = LineColorMapper.parse(leg.lineColor)
            )
        )

        addAll(
            getAlternativeLinesForProposalCardUseCase.execute(
                leg = leg,
                proposalDepartureTs = proposalDepartureTs
            )
                .distinctBy { it.lineInfo?.shortName }
                .filter { it.lineInfo?.shortName != leg.lineId.orEmpty() }
                .map { alternativeLine ->
                    LegLabel2.ColoredLegLabel(
                        title = alternativeLine.lineInfo?.shortName.orEmpty(),
                        lineColor = LineColorMapper.parse(
                            alternativeLine.lineInfo?.color
                        )
                    )
                }
        )
    }

    /**
     * The current location's address name wins only when the origin came from the current location
     * and that name is not blank. Otherwise, the first non-empty value among the pickup location's
     * short description, rideInfo's pickupShortDescription and the origin's default address is
     * used. If all are missing or empty, the result is "". A whitespace-only value counts as
     * non-empty in the fallback chain.
     */
    private fun resolveOriginDisplayName(
        proposal: RideProposal,
        origin: UserLocationSelection?,
    ): String {
        if (origin?.locationType == LocationSource.CurrentLocation) {
            origin?.address
                ?.getAddressName(LocationSource.CurrentLocation)
                ?.takeIf(String::isNotBlank)
                ?.let { return it }
        }

        val description = proposal.rideInfo.pickup?.location?.shortDescription
        val pickupShortDescription = proposal.rideInfo.pickupShortDescription
        val defaultAddress = origin?.address?.defaultAddress

        return description?.takeIf { it.isNotEmpty() }
            ?: pickupShortDescription?.takeIf { it.isNotEmpty() }
            ?: defaultAddress?.takeIf { it.isNotEmpty() }
            ?: ""
    }

    /**
     * Only prebooked rides get text. A recurring prebooking uses the server's frequency template,
     * and gets null when there is no template. A one-off prebooking gets a scheduled pickup day
     * and time. Immediate rides always get null.
     */
    private fun getPickupEtaText(
        rideInfo: RideInfo,
        isRecurringRide: Boolean,
        isPrebookingRide: Boolean,
    ): String? =
        if (isPrebookingRide) {
            if (isRecurringRide) {
                rideInfo.frequencyTemplate?.let {
                    formatFrequency(rideInfo, it)
                }
            } else {
                formatScheduledPickup(rideInfo)
            }
        } else {
            null
        }

    /**
     * Replaces every "{frequency}" in the template with the localized days joined by ", ". For
     * example, args [Monday, Wednesday] and template "Every {frequency}" give "Every Mon, Wed"
     * under an English default locale. With no args, the template is returned unchanged,
     * placeholder included.
     */
    private fun formatFrequency(rideInfo: RideInfo, frequencyTemplate: String): String =
        rideInfo.frequencyArgs?.let { frequency ->
            val localizedFrequency = frequency.joinToString(", ") { day ->
                localizeDayOfWeek(day)
            }
            return frequencyTemplate.replace("{frequency}", localizedFrequency)
        } ?: frequencyTemplate

    /**
     * Parses the full English weekday name with Locale.US, then formats it as the short weekday in
     * the device locale and strips a trailing dot, as in locales that abbreviate with one. Any
     * parse or format failure is logged and returns the input unchanged, so the frequency text
     * still renders.
     */
    private fun localizeDayOfWeek(dayOfWeekInEnglish: String): String =
        try {
            val date =
                SimpleDateFormat(
                    "EEEE",
                    Locale.US
                )
                    .parse(dayOfWeekInEnglish)
            SimpleDateFormat(
                "EEE",
                Locale.getDefault()
            )
                .format(date)
                .removeSuffix(".")
        } catch (e: Exception) {
            logger.error("failed to localize day of week: $dayOfWeekInEnglish", e)
            dayOfWeekInEnglish
        }

    /**
     * pickupStartTs is preferred over the pickup ETA, and both are treated as epoch seconds and
     * multiplied by 1000 for Date. A pickup on the device's current day shows the localized
     * "today" string. Any other day shows the full weekday followed by the time. With neither
     * timestamp, the result is null.
     */
    private fun formatScheduledPickup(rideInfo: RideInfo): String? {
        val pickupTs = rideInfo.pickupStartTs ?: rideInfo.pickup?.etaTime?.toLong() ?: return null
        val pickupDate = Date(TimeUnit.SECONDS.toMillis(pickupTs))
        return if (DateUtil.isSameDay(pickupDate, Date())) {
            context.getString(R.string.scheduler_today)
        } else {
            "${DateUtil.formatFullWeekday(pickupDate)} ${DateUtil.formatTimeOnly(pickupDate)}"
        }
    }

    /**
     * List order is the pickup marker, then the walking polyline and origin point, then the
     * walking chip. The chip is built before the polyline but appended last. Walk-related models
     * are only added when the pickup walk is at least 10 m, and each helper may still skip itself
     * when a coordinate is missing.
     */
    private fun buildPickupMapModels(
        rideProposal: RideProposal,
        pickupEtaDisplayModel: TimeDisplay,
        originDisplayName: String,
    ): MapElementsModelsContainer {
        val models = buildList<Identifiable> {
            addPickupMarker(rideProposal, pickupEtaDisplayModel, originDisplayName)
            var walkingDuration: ProposalWalkingDurationChipMarker? = null
            if (hasWalkingPickupDistance(rideProposal)) {
                walkingDuration = buildWalkingDurationChip(rideProposal)
                addWalkingPolyline(rideProposal)
                addOriginPointMarker(rideProposal)
            }
            walkingDuration?.let { add(it) }
        }
        return MapElementsModelsContainer(models)
    }

    /**
     * AlternativeDepartures uses its first departure's live flag, LiveEta is always live, and
     * ScheduledTime is never live. NoTime, or an empty departures list, yields null, so the marker
     * is built without a time.
     */
    private fun buildPickupTimeDisplay(
        pickupEtaDisplay: TimeDisplay
    ): ProposalPickupMarkerModel.PickupTime? =
        when (pickupEtaDisplay) {
            is TimeDisplay.AlternativeDepartures ->
                pickupEtaDisplay.departures
                    .firstOrNull()
                    ?.let {
                    // Only the first departure is shown on the marker.
                    ProposalPickupMarkerModel.PickupTime(text = it.proposalPickupMarkerTimeText, isLiveEta = it.isLive)
                }
            is TimeDisplay.LiveEta ->
                ProposalPickupMarkerModel.PickupTime(text = pickupEtaDisplay.proposalPickupMarkerTimeText, isLiveEta = true)
            is TimeDisplay.ScheduledTime ->
                ProposalPickupMarkerModel.PickupTime(
                    text = pickupEtaDisplay.proposalPickupMarkerTimeText,
                    isLiveEta = false
                )
            TimeDisplay.NoTime -> null
        }

    /**
     * No marker is added when the pickup has no coordinate. The pickup counts as PT when the first
     * non-walking leg is a transit leg. In that case, the marker uses that leg's icon, or the
     * default journey icon if its type is unknown, and its parsed line colour. Otherwise, it shows
     * the up-arrow icon with no colour.
     */
    private fun MutableList<Identifiable>.addPickupMarker(
        rideProposal: RideProposal,
        pickupEtaDisplay: TimeDisplay,
        originDisplayName: String,
    ) {
        val pickupLatLng =
            rideProposal.rideInfo.pickup?.location?.latlng ?: return
        val firstTransitLeg =
            rideProposal.rideInfo.legsPreview?.firstOrNull { !it.isWalkingType() }
        val hasTransitLeg = firstTransitLeg?.isTransitLeg() == true
        val pickupType =
            if (hasTransitLeg) ProposalPickupMarkerModel.ProposalPickupType.PT
            else ProposalPickupMarkerModel.ProposalPickupType.ORIGIN
        val vehicleIcon = if (hasTransitLeg) {
            firstTransitLeg?.type?.let { MultiLegType.fromType(it) }?.plexIcon
                ?: R.drawable.ic_default_journey
        } else {
            R.drawable.ic_plex_arrow_up_24
        }
        val vehicleLineColor = if (hasTransitLeg) {
            LineColorResolver.parseLineColor(ViaRiderApplication.getInstance(), firstTransitLeg?.lineColor)

        } else {
            null
        }
        val timeDisplay = buildPickupTimeDisplay(pickupEtaDisplay)
        add(
            ProposalPickupMarkerModel(
                id = ProposalPickupMarkerModel.markerIdFor(pickupLatLng),
                latLng = pickupLatLng,
                icon = vehicleIcon,
                proposalType = pickupType,
                proposalColor = vehicleLineColor,
                address = originDisplayName,
                pickupTime = timeDisplay,
            )
        )
    }

    /**
     * A missing distance counts as 0. For example, 10 m qualifies and 9 m does not.
     */
    private fun hasWalkingPickupDistance(rideProposal: RideProposal): Boolean =
        (rideProposal.rideInfo.pickup?.walkingDistanceInMeters?.toInt() ?: 0) >= 10

    /**
     * The chip appears only when the first leg preview is a walk with a known duration and both
     * the origin and pickup coordinates exist. Its position comes from interpolateAlongGeodesic
     * between those two points. A duration of 0 is raised to 1, so the plural text never reads
     * zero minutes.
     */
    private fun buildWalkingDurationChip(
        rideProposal: RideProposal
    ): ProposalWalkingDurationChipMarker? {
        val walkingMinutes =
            rideProposal.rideInfo.legsPreview
                ?.firstOrNull()
                ?.takeIf { it.isWalkingType() }
                ?.duration
                ?.toInt()
                ?: return null

        val origin =
            rideProposal.rideInfo.origin.latlng ?: return null
        val destination =
            rideProposal.rideInfo.pickup?.location?.latlng ?: return null
        val mid =
            ProposalWalkingDurationChipMarker.interpolateAlongGeodesic(origin, destination)
        val safeMinutes = walkingMinutes.coerceAtLeast(1)

        return ProposalWalkingDurationChipMarker(
            id = ProposalWalkingDurationChipMarker.chipId(),
            latLng = ViaLatLng(mid),
            minutesToWalkText = context.resources.getQuantityString(
                R.plurals.numberOfMinShort,
                safeMinutes,
                safeMinutes
            ),
            legIndex = 0,
        )
    }

    /**
     * Draws a straight two-point line from the origin to the pickup. If either coordinate is
     * missing, nothing is added.
     */
    private fun MutableList<Identifiable>.addWalkingPolyline(rideProposal: RideProposal) {
        val origin = rideProposal.rideInfo.origin.latlng ?: return
        val pickup =
            rideProposal.rideInfo.pickup?.location?.latlng ?: return
        add(
            ProposalStraightWalkingPolyline(
                id = ProposalStraightWalkingPolyline.polylineIdFor(ProposalStraightWalkingPolyline.PolylineType.WalkToPickup),
                points = listOf(origin, pickup),
            )
        )
    }

    private fun MutableList<Identifiable>.addOriginPointMarker(rideProposal: RideProposal) {
        val origin = rideProposal.rideInfo.origin.latlng ?: return
        add(
            ProposalPointMarker(
                id = ProposalPointMarker.originId(),
                latLng = origin,
            )
        )
    }

    /**
     * Origin and destination markers are always requested from bookingMarkerMapper, even for null
     * selections, with their addresses shown. The connecting arc is added only when both
     * selections are present.
     */
    private fun buildOriginDestinationModels(
        origin: UserLocationSelection?,
        destination: UserLocationSelection?
    ): MapElementsModelsContainer {
        val models = buildList<Identifiable> {
            with(bookingMarkerMapper) {
                addOriginMarker(origin, showAddress = true)
                addDestinationMarker(destination, showAddress = true)
            }

            val resolvedOrigin = origin
            val resolvedDestination = destination
            if (resolvedOrigin != null && resolvedDestination != null) {
                with(bookingMarkerMapper) { addRouteArc(resolvedOrigin, resolvedDestination) }
            }
        }
        return MapElementsModelsContainer(models)
    }

    /**
     * Shared by all instances, and used only when localizing a weekday fails.
     */
    companion object {
        private val logger = ViaLogger.getLogger(ProposalMapper::class.java)
    }
}
