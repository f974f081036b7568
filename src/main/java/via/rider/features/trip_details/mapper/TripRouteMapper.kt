/*
 * Turns trip data into the route model shown on trip details. mapResponse walks the legs-details
 * response once. It frames the legs with optional start and end rows and sends each leg to a
 * walking, public transport or service-ride row according to its multi-leg type. It fills the
 * header, call to action and banners from the same response. For accepted and boarded rides, a
 * one-leg route is built from heartbeat ride details instead, and enrichViaLegWithHeartbeatInfo
 * lays live heartbeat fields over an existing service-ride row.
 */
package via.rider.features.trip_details.mapper

import android.content.Context
import dagger.hilt.android.EntryPointAccessors
import hinwech.neumunster.R
import java.util.concurrent.TimeUnit
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.MultiLegIcons
import via.rider.activities.multileg.MultiLegType
import via.rider.activities.multileg.getRelativeTime
import via.rider.activities.multileg.isPublicTransportLeg
import via.rider.activities.multileg.isViaLeg
import via.rider.activities.multileg.isWalkingLeg
import via.rider.features.live_activity.usecase.LiveActivityUseCase
import via.rider.features.proposal.mapper.LineColorMapper
import via.rider.features.trip_details.model.BannerUiModel
import via.rider.features.trip_details.model.DriverDetailsUiModel
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.features.trip_details.model.PickupTimeFormat
import via.rider.features.trip_details.model.TripDetailsButtonUiModel
import via.rider.features.trip_details.model.TripRouteEndLegUiModel
import via.rider.features.trip_details.model.TripRouteHeaderUiModel
import via.rider.features.trip_details.model.TripRouteLegUIModel
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.features.trip_details.model.TripRouteStartLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.model.WalkingLegUIModel
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.response.LegDetailsResponse
import via.rider.util.DateUtil

/**
 * Maps the legs-details response of a trip to the trip details route: a start row, one row per
 * leg (walk, ride with the service or public transport), an end row, with header, call to action and banner.
 */
object TripRouteMapper {

    /**
     * With a null response, legs is empty and the header, call to action and banners are null. The
     * start and end titles then fall back to legs that do not exist, so the route has no rows, and
     * rideId falls back to suggestedRideId.
     */
    @Suppress("LongParameterList", "UNUSED_PARAMETER")
    fun mapResponse(
        context: Context,
        tripId: String?,
        proposalId: String?,
        apiName: String?,
        legDetailsResponse: LegDetailsResponse?,
        showMissedTripAlert: (() -> Unit)?,
        rideStatus: RideStatus?,
        useTypeData: Any?,
        isMultiLegTrip: Boolean,
        tripPosition: Int?,
        rideFlowType: LegsDetailsFlowType?,
        suggestedRideId: Long? = null,
        pickupTimeConfig: PickupTimeConfig = PickupTimeConfig(live = false, format = PickupTimeFormat.ABSOLUTE),
    ): TripRouteUIModel {
        // orEmpty keeps the loop and the first and last lookups working when the response or its
        // legs are missing.
        val legs = legDetailsResponse?.legs.orEmpty()
        // A missing flow type counts as GENERAL. GENERAL offers microtransit trip options on
        // service-ride rows and shows no intermodal banner.
        val flowType = rideFlowType ?: LegsDetailsFlowType.GENERAL
        // Rows come in this order: start, then the legs in response order, then end. Each edge row
        // is added only when its title resolves.
        val routeLegs = buildList<TripRouteLegUIModel> {
            (legDetailsResponse?.requestedPickupTitle ?: legs.firstOrNull()?.pickupTitle)?.let {
                // The start row prefers the requested pickup title over the first leg's pickup
                // title. Its time always comes from the first leg's pickup time, so with no legs
                // the row has a title but no time.
                add(TripRouteStartLegUIModel(context.getString(R.string.minimalisticTripDetailsStartAt, it), formatTime(legs.firstOrNull()?.pickupTime)))
            }
            // index is the leg's position in the full list, counting walking and service legs too,
            // so the indexes on public transport rows can skip numbers.
            legs.forEachIndexed { index, leg ->
                val type = leg.multiLegType
                // A leg whose type is null or matches none of the three checks adds no row. The
                // checks run in order, so a type that matches more than one becomes the first kind
                // it matches.
                when {
                    type?.isWalkingLeg() == true -> add(
                        WalkingLegUIModel(
                            instructions = leg.legInstructions,
                            durationTime = leg.legDescription,
                            isShortConnection = leg.isShortConnection,
                            polyline = leg.polyline,
                        )
                    )

                    type?.isPublicTransportLeg() == true -> add(mapPublicTransportLeg(context, index, leg))
                    // legs.size == 1 marks the service ride as the only leg, which lets it fall
                    // back to the trip's rideStatus when the leg has no status of its own.
                    type?.isViaLeg() == true -> add(
                        mapViaLeg(context, leg, legs.size == 1, rideStatus, showMissedTripAlert, isMultiLegTrip, flowType, pickupTimeConfig)
                    )
                }
            }
            (legDetailsResponse?.requestedDropoffTitle ?: legs.lastOrNull()?.dropoffTitle)?.let {
                // The end row shows a fixed label. The drop-off title only decides whether the row
                // is added, and the row's time is the last leg's drop-off time.
                add(TripRouteEndLegUiModel(context.getString(R.string.minimalisticTripDetailsArriveAtDestination), formatTime(legs.lastOrNull()?.dropoffTime)))
            }
        }
        // rideId takes the first leg that carries one, then the response's own rideId, then
        // suggestedRideId; for example, legs with rideIds null and 42 give 42. The footer banner
        // needs a message. The intermodal banner reuses the disclaimer text, but only in the
        // INTERMODAL flow.
        return TripRouteUIModel(
            header = legDetailsResponse?.let {
                // Each header time prefers the server's preformatted text and falls back to
                // formatting the raw time. If neither is present, it is null.
                TripRouteHeaderUiModel(
                    arrivalTitle = it.etaHeader?.label,
                    arrivalTime = it.etaHeader?.text ?: formatTime(it.etaHeader?.time),
                    departureTitle = it.scheduledHeader?.label,
                    departureTime = it.scheduledHeader?.text ?: formatTime(it.scheduledHeader?.time),
                    durationText = it.durationHeader?.text,
                    tripLegList = null,
                    isLivePickup = pickupTimeConfig.live,
                )
            },
            legs = routeLegs,
            ctaButton = legDetailsResponse?.callToAction?.let { cta ->
                TripDetailsButtonUiModel(
                    buttonText = cta.buttonText,
                    secondaryText = null,
                    type = cta.type,
                    packageName = cta.packageName,
                    url = cta.url,
                    canCancelTheWholeTrip = isMultiLegTrip,
                    proposalType = null,
                    price = legDetailsResponse.tripPrice?.firstOrNull()?.price,
                    buttonDisclaimerText = legDetailsResponse.disclaimer,
                )
            },
            footerBanner = legDetailsResponse?.footerBanner?.message?.let { BannerUiModel(it, legDetailsResponse.footerBanner.icon) },
            proposalUuid = proposalId,
            rideStatus = rideStatus,
            isDraggable = legDetailsResponse?.canShowRoute == true,
            rideId = legs.firstNotNullOfOrNull { it.rideId } ?: legDetailsResponse?.rideId ?: suggestedRideId,
            tripId = tripId,
            intermodalBanner = legDetailsResponse?.disclaimer
                ?.takeIf { flowType == LegsDetailsFlowType.INTERMODAL }
                ?.let { BannerUiModel(it) },
        )
    }

    /** The route of an accepted single ride, built from its heartbeat details. */
    fun mapAcceptedRide(rideDetails: RideDetails, rideSupplier: RideSupplier?): TripRouteUIModel =
        mapSingleRide(rideDetails, RideStatus.ACCEPTED, rideSupplier)

    /** The route of a boarded single ride, built from its heartbeat details. */
    fun mapBoardedRide(rideDetails: RideDetails): TripRouteUIModel =
        mapSingleRide(rideDetails, RideStatus.BOARDED, null)

    /**
     * A single ride is one leg with the service from the ride's origin to its destination, carrying what its heartbeat tells
     * about status, driver, van and times.
     */
    private fun mapSingleRide(rideDetails: RideDetails, rideStatus: RideStatus, rideSupplier: RideSupplier?): TripRouteUIModel {
        val rideInfo = rideDetails.rideInfo
        // Builds the single service-ride leg from the ride's origin and destination. Trip options
        // are offered only while the ride is ACCEPTED, and the late option is never offered here.
        val leg = TripRouteViaLegUIModel(
            icon = MultiLegIcons.getLegIconRes(MultiLegType.VIA.type),
            rideId = rideDetails.rideId,
            type = MultiLegType.VIA.type,
            allowChangePassengersAndLuggageInWfr = isPassengersChangeInWfrEnabled(),
            pickupLatLng = rideInfo?.origin?.latlng,
            dropoffLatLng = rideInfo?.destination?.latlng,
            allowShowingMicrotransitTripOptions = rideStatus == RideStatus.ACCEPTED,
            allowShowingImLateOption = false,
            allowShowingPaymentMethod = true,
            pickupAddress = rideInfo?.origin?.shortDescription,
            dropoffAddress = rideInfo?.destination?.shortDescription,
            isMultiLegIntermodal = false,
        )
        // The timeline's ride leg (TripRouteViaLegUIModel) shows its pickup time only: the pickup place is named by a start row, as in a trip's legs details.
        val start = leg.pickupAddress?.let { TripRouteStartLegUIModel(ViaRiderApplication.getInstance().getString(R.string.minimalisticTripDetailsStartAt, it)) }
        // listOfNotNull drops the start row when the origin has no short description. The leg is
        // always enriched with the heartbeat details before it is returned.
        return TripRouteUIModel(
            legs = listOfNotNull(start, enrichViaLegWithHeartbeatInfo(leg, rideDetails, rideStatus, rideSupplier)),
            rideStatus = rideStatus,
            rideId = rideDetails.rideId,
        )
    }

    /**
     * The heartbeat of the ride on [viaLegUIModel] brings its status, driver and van, and the live
     * pickup and drop-off times.
     */
    fun enrichViaLegWithHeartbeatInfo(
        viaLegUIModel: TripRouteViaLegUIModel,
        currentRideDetails: RideDetails,
        rideStatus: RideStatus?,
        rideSupplier: RideSupplier?,
    ): TripRouteViaLegUIModel {
        val rideInfo = currentRideDetails.rideInfo
        val driver = rideInfo?.driverInfo
        val van = rideInfo?.vanInfo
        // Each field keeps the leg's current value when the heartbeat has none. rideState prefers
        // the rideStatus argument, then the details' own status. Driver details are rebuilt only
        // when a driver or a van is known; their missing parts then become null instead of keeping
        // the old values. The plate string is preferred over plateNumber. isRideProgressed depends
        // only on the rideStatus argument, so null gives false. Timestamps go through
        // DateUtil.formatTimestamp, not formatTime.
        return viaLegUIModel.copy(
            rideId = currentRideDetails.rideId ?: viaLegUIModel.rideId,
            rideState = rideStatus ?: currentRideDetails.rideStatus ?: viaLegUIModel.rideState,
            pickupEta = rideInfo?.pickupStartTs?.let { DateUtil.formatTimestamp(it) } ?: viaLegUIModel.pickupEta,
            dropoffEta = rideInfo?.dropoffEndTs?.let { DateUtil.formatTimestamp(it) } ?: viaLegUIModel.dropoffEta,
            numOfPassengers = rideInfo?.passengers ?: viaLegUIModel.numOfPassengers,
            driverDetailsUiModel = if (driver == null && van == null) viaLegUIModel.driverDetailsUiModel else DriverDetailsUiModel(
                driverName = driver?.name?.firstName,
                driverImage = driver?.imageLink,
                carModel = van?.vanModel,
                vehicleNumber = van?.vanId?.toString(),
                plateNumber = van?.plateNumberStr ?: van?.plateNumber,
                isPhoneNumberMasked = currentRideDetails.isShowMaskedPhone == true,
                phoneNumber = driver?.phoneNumber,
                rideSupplier = rideSupplier,
            ),
            rideSupplier = rideSupplier ?: viaLegUIModel.rideSupplier,
            isRideProgressed = rideStatus == RideStatus.BOARDED || rideStatus == RideStatus.FINISHED,
        )
    }

    /** Whether the rider may change the passengers of a ride waiting for its pickup (the city's toggle). */
    private fun isPassengersChangeInWfrEnabled(): Boolean =
        EntryPointAccessors.fromApplication(ViaRiderApplication.getInstance(), LiveActivityUseCase.Dependencies::class.java)
            .readFeatureToggleUseCase().read { it.enablePassengersChangeInWfr }

    /**
     * Flags come from the caller. Trip options are hidden only in the PROPOSAL flow, the late
     * option shows only when there is a callback, and the payment method shows only outside
     * multi-leg trips. The leg's own rideStatus wins; the trip's status is used only for a
     * single-leg trip, otherwise the state is null. The pickup time follows pickupTimeConfig,
     * while the drop-off time is always absolute.
     */
    @Suppress("LongParameterList")
    private fun mapViaLeg(
        context: Context,
        leg: MultiLeg,
        isSingleLeg: Boolean,
        rideStatus: RideStatus?,
        showMissedTripAlert: (() -> Unit)?,
        isMultiLegTrip: Boolean,
        flowType: LegsDetailsFlowType,
        pickupTimeConfig: PickupTimeConfig,
    ) = TripRouteViaLegUIModel(
        icon = MultiLegIcons.getLegIconRes(leg.type),
        rideId = leg.rideId,
        type = leg.type,
        pickupEta = formatPickupTime(leg.pickupTime, pickupTimeConfig),
        showPickupLiveIcon = pickupTimeConfig.live,
        cardLabel = leg.dropoffTitle?.let { context.getString(R.string.microtransitCardDropoffLabel, it) },
        dropoffEta = formatTime(leg.dropoffTime),
        cardTitle = leg.pickupTitle,
        isShortConnection = leg.isShortConnection,
        rideState = leg.rideStatus ?: rideStatus.takeIf { isSingleLeg },
        allowChangePassengersAndLuggageInWfr = isPassengersChangeInWfrEnabled(),
        onImLateClick = showMissedTripAlert,
        pickupLatLng = leg.pickupLatLng,
        pickupTimestamp = leg.pickupTime?.timestamp,
        dropoffLatLng = leg.dropoffLatLng,
        allowShowingMicrotransitTripOptions = flowType != LegsDetailsFlowType.PROPOSAL,
        allowShowingImLateOption = showMissedTripAlert != null,
        allowShowingPaymentMethod = !isMultiLegTrip,
        leadingDisclaimerLabel = leg.legSecInstructions,
        pickupAddress = leg.pickupTitle,
        dropoffAddress = leg.dropoffTitle,
        isMultiLegIntermodal = isMultiLegTrip,
        legsDetailsFlowType = flowType,
        iconUrl = leg.serviceIconUrl,
        duration = leg.legDescription,
    )

    /**
     * Each public transport leg becomes exactly one line. A stop with no name gets an empty name.
     * Only a non-null GTFS trip id is tracked, so trackedTripIds is empty or has one item.
     */
    private fun mapPublicTransportLeg(context: Context, index: Int, leg: MultiLeg) = TripRoutePublicTransportLegUIModel(
        index = index,
        lines = listOf(
            TripRoutePublicTransportLegUIModel.Line(
                name = leg.lineName,
                lineColor = LineColorMapper.map(leg.lineColor),
                stops = leg.stops.orEmpty().map { TripRoutePublicTransportLegUIModel.Line.Stop(it.name.orEmpty(), it.location) },
                totalDurationDesc = leg.legDescription,
                pickupEta = formatTime(leg.pickupTime),
                dropoffEta = formatTime(leg.dropoffTime),
            )
        ),
        alternativeLines = leg.alternativeLines.orEmpty(),
        alternativeLinesAfterPickup = leg.getAlternativeLinesAfterPickupTime(),
        pickupLabel = leg.pickupTitle,
        dropoffLabel = leg.dropoffTitle,
        dropoffInstructions = leg.dropoffDescription,
        type = leg.type,
        moreDeparturesSubtitle = leg.pickupDescription,
        isShortConnection = leg.isShortConnection,
        polyline = leg.polyline,
        lineColor = leg.lineColor,
        pickupLatLng = leg.pickupLatLng,
        dropoffLatLng = leg.dropoffLatLng,
        legSecInstructions = leg.legSecInstructions,
        isTrackable = leg.isTrackable,
        trackedTripIds = listOfNotNull(leg.gtfsTripId),
    )

    /** Times come in seconds, shown in the trip's own time zone. */
    private fun formatTime(time: TimeAndZone?): String? =
        time?.timestamp?.let { DateUtil.formatTimeInZone(TimeUnit.SECONDS.toMillis(it), time.timezone) }

    /**
     * RELATIVE and NOW both show a relative time from the raw timestamp. ABSOLUTE shows the clock
     * time in the leg's time zone. A missing time or timestamp gives null in every format.
     */
    private fun formatPickupTime(time: TimeAndZone?, config: PickupTimeConfig): String? {
        val timestamp = time?.timestamp ?: return null
        return when (config.format) {
            PickupTimeFormat.RELATIVE, PickupTimeFormat.NOW -> getRelativeTime(timestamp, time.timezone)
            PickupTimeFormat.ABSOLUTE -> formatTime(time)
        }
    }
}
