package via.rider.features.fixed_route_realtime.data.mapper

import java.util.Locale

import android.content.Context
import java.util.concurrent.TimeUnit
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.fixed_route_realtime.analytics.LiveTrackingEtaIndicationAddedEvent
import via.rider.features.fixed_route_realtime.data.model.FixedRouteLiveTrip
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingTarget
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrip
import via.rider.features.intermodal.model.BaseIntermodalLeg
import via.rider.features.intermodal.model.IntermodalLegMapper
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.countIntermodalLegs
import via.rider.features.trip_details.model.countTransitLegs
import via.rider.features.trip_details.model.findIntermodalLegPosition
import via.rider.features.trip_details.model.findTransitLegPosition
import via.rider.util.DateUtil

/**
 * Stateful class that merges live fixed-route trip data into the [TripRouteUIModel]
 * displayed in the screen.
 *
 * It owns the analytics deduplication cache ([reportedLegKeys]) so ETA events are
 * tracked only once per trip and leg.
 */
/** ETA indications are only added on the trip details screen. */
private const val TRIP_DETAILS_SOURCE = "trip_details"

class FixedRouteRealtimeUpdater(
    private val fixedRoutesRealTimeDataMapper: FixedRouteRealtimeMapper,
    private val analyticsTracker: AnalyticsTracker
) {

    /** Tracks which (tripId, legNumber) combos already had an ETA event tracked. */
    private val reportedLegKeys = mutableSetOf<String>()
    private var listener: Listener? = null

    /**
     * Applies [liveTrips], keyed by their trip id, to the trackable transit legs
     * of a successful [state]. Any other state is returned unchanged.
     */
    fun mergeLiveTrips(
        state: ViewState<TripRouteUIModel>,
        liveTrips: List<FixedRouteLiveTrip>,
        context: Context
    ): ViewState<TripRouteUIModel> {
        // Non-success states and an empty live list return the same state instance.
        if (state !is ViewState.Success) return state
        if (liveTrips.isEmpty()) return state

        val currentModel = state.data
        // If two live trips share a tripId, the last one wins.
        val tripsMap = liveTrips.map { it.trip }.associateBy { it.tripId }

        val updatedLegs = currentModel.legs.map { leg ->
            when {
                leg is TripRoutePublicTransportLegUIModel &&
                    leg.isTrackable ->
                    applyLiveTripsToLeg(leg, tripsMap, context, currentModel)
                else -> leg
            }
        }

        return ViewState.Success(currentModel.copy(legs = updatedLegs))
    }

    /**
     * Carries the tracked trip ids of the trackable legs of [currentState] over to
     * the matching legs of [newModel] and marks those legs as tracked.
     */
    fun mergeWithCurrentState(
        newModel: TripRouteUIModel,
        currentState: ViewState<TripRouteUIModel>
    ): TripRouteUIModel {
        val currentData = (currentState as? ViewState.Success<TripRouteUIModel>)?.data
            ?: return newModel

        val oldLegs = currentData.legs

        // If the leg structure changed, we trust the new model entirely.
        if (newModel.legs.size != oldLegs.size) return newModel

        // Legs are paired by position, not by id. A reordered list of the same size carries ids
        // onto whichever leg now sits at that index.
        val mergedLegs = newModel.legs.zip(oldLegs) { newLeg, oldLeg ->
            if (newLeg is TripRoutePublicTransportLegUIModel &&
                oldLeg is TripRoutePublicTransportLegUIModel &&
                oldLeg.isTrackable
            ) {
                // Old tracked ids win only when non-empty. isTrackedLeg becomes true whether or
                // not the new leg is itself trackable.
                newLeg.copy(
                    trackedTripIds = oldLeg.trackedTripIds.takeIf { it.isNotEmpty() }
                        ?: newLeg.trackedTripIds,
                    isTrackable = true
                )
            } else {
                newLeg
            }
        }

        return newModel.copy(legs = mergedLegs)
    }

    /**
     * Clears the reported leg keys so the next ETA event of every leg is tracked again.
     */
    fun resetReportedLegs() = reportedLegKeys.clear()

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Replaces the [trackedTripIds] of each trackable leg with the trip ids of the
     * target whose first trip id matches the leg's first tracked trip id.
     */
    fun applyLegTargets(
        model: TripRouteUIModel,
        targets: List<FixedRouteTrackingTarget>
    ): TripRouteUIModel {
        if (targets.isEmpty()) return model
        // Targets are keyed by their first trip id. Duplicate first ids keep the last target, and
        // targets with no ids share the null key.
        val byOriginTripId = targets.associateBy { it.tripIds.firstOrNull() }
        val updatedLegs = model.legs.map { leg ->
            if (leg is TripRoutePublicTransportLegUIModel && leg.isTrackable) {
                // A leg with no tracked ids looks up the null key.
                val target = byOriginTripId[leg.trackedTripIds.firstOrNull()]
                if (target != null) leg.copy(trackedTripIds = target.tripIds) else leg
            } else {
                leg
            }
        }
        return model.copy(legs = updatedLegs)
    }

    /**
     * For a single transit leg, extract pickup/dropoff ETAs from the tracked [FixedRouteTrip]
     * and bake them into the first line, both into the static text fields (pickupEta, dropoffEta)
     * and the live fields (livePickupEta, liveDropoffEta + a11y versions).
     *
     * If the leg has no matching live trip, the leg is returned unchanged.
     *
     * Visibility rules:
     *  - pickup ETA hides once pickup has been reached or the next vehicle ETA has passed,
     *  - dropoff ETA shows only once pickup is reached, and hides while the vehicle is arriving.
     */
    private fun applyLiveTripsToLeg(
        leg: TripRoutePublicTransportLegUIModel,
        liveTrips: Map<String, FixedRouteTrip>,
        context: Context,
        routeModel: TripRouteUIModel
    ): TripRoutePublicTransportLegUIModel {
        val tripsForLeg = leg.trackedTripIds.mapNotNull { liveTrips[it] }
        if (tripsForLeg.isEmpty()) return leg

        // A realtime trip is preferred. Otherwise the first match in trackedTripIds order is used.
        val primaryTrip = tripsForLeg.firstOrNull { it.dataSource == "realtime" }
            ?: tripsForLeg.firstOrNull()
            ?: return leg
        val isPredicted = primaryTrip.dataSource == "realtime"
        // This is truncated epoch seconds, the unit of every ETA compared below.
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val pickupVehicleEtaSeconds = fixedRoutesRealTimeDataMapper.getBestPickupEtaSeconds(primaryTrip)
        val nextPickupVehicleEtaSeconds = tripsForLeg
            .mapNotNull { fixedRoutesRealTimeDataMapper.getBestPickupEtaSeconds(it) }
            .let { etas -> etas.filter { it > nowSeconds }.minOrNull() ?: etas.minOrNull() }
        // Visibility uses the earliest upcoming pickup ETA across all tracked trips (or the
        // earliest one when all have passed), while the displayed pickup time comes from the
        // primary trip alone.
        val pickupEtaSeconds = nextPickupVehicleEtaSeconds
        val dropoffEtaSeconds = primaryTrip.bestDropoffEtaEpochSeconds()
        // Both flags are false when no trip has a pickup ETA. An ETA equal to now counts as past.
        val isNextPickupEtaPast = pickupEtaSeconds?.let { it <= nowSeconds } == true
        val hasNextPickupVehicle = pickupEtaSeconds?.let { it > nowSeconds } == true
        val isPickupEtaLive =
            isPickupEtaReached(hasNextPickupVehicle, pickupVehicleEtaSeconds, nowSeconds, primaryTrip)
        val isArrivingDropoff =
            dropoffEtaSeconds?.let { fixedRoutesRealTimeDataMapper.isArrivingWithinMinute(it, nowSeconds) } ?: false
        // Example: if the earliest ETA was 30 s ago and no later vehicle exists,
        // isNextPickupEtaPast hides the pickup ETA.
        val shouldShowPickupEta = !isPickupEtaLive && !isNextPickupEtaPast
        val shouldShowDropoffEta =
            dropoffEtaSeconds != null && isPickupEtaLive && !isArrivingDropoff

        val livePickupEtaSeconds =
            pickupVehicleEtaSeconds?.takeIf { shouldShowPickupEta }?.also { etaSeconds ->
                trackLegEtaEvent(primaryTrip.tripId, leg.index, etaSeconds, nowSeconds, routeModel)
            }
        val livePickupEta = livePickupEtaSeconds?.let {
            fixedRoutesRealTimeDataMapper.formatEtaShort(context, it)
        }
        val livePickupEtaA11y = livePickupEtaSeconds?.let {
            fixedRoutesRealTimeDataMapper.formatEtaLong(context, it)
        }

        val legacyPickupEta = livePickupEtaSeconds?.let { DateUtil.formatTimestamp(it) }

        val liveDropoffEtaSeconds = dropoffEtaSeconds?.takeIf { shouldShowDropoffEta }?.also { etaSeconds ->
            trackLegEtaEvent(primaryTrip.tripId, leg.index, etaSeconds, nowSeconds, routeModel)
        }
        val liveDropoffEta = liveDropoffEtaSeconds?.let {
            fixedRoutesRealTimeDataMapper.formatEtaShort(context, it)
        }
        val liveDropoffEtaA11y = liveDropoffEtaSeconds?.let {
            fixedRoutesRealTimeDataMapper.formatEtaLong(context, it)
        }
        // Unlike the live dropoff, this ignores shouldShowDropoffEta. The static dropoff time
        // stays visible before pickup and is cleared only while arriving.
        val legacyDropoffEta = if (!isArrivingDropoff) {
            dropoffEtaSeconds?.let { DateUtil.formatTimestamp(it) }
        } else {
            null
        }

        val updatedLines = leg.lines.mapIndexed { index, line ->
            if (index == 0) {
                // Only the first line receives ETA fields. Later lines are returned as they are.
                line.copy(
                    isLiveEta = isPredicted,
                    pickupEta = legacyPickupEta ?: if (shouldShowPickupEta) line.pickupEta else null,
                    livePickupEta = livePickupEta,
                    livePickupEtaAccessibility = livePickupEtaA11y,
                    dropoffEta = legacyDropoffEta ?: if (!isArrivingDropoff) line.dropoffEta else null,
                    liveDropoffEta = liveDropoffEta,
                    liveDropoffEtaAccessibility = liveDropoffEtaA11y
                )
            } else {
                line
            }
        }

        return leg.copy(lines = updatedLines)
    }

    /**
     * Pickup is "reached" when no next pickup vehicle is still to come and either:
     *  - the pickup ETA is already in the past, or
     *  - there is no pickup ETA and the tracked trip itself has passed its stop.
     */
    private fun isPickupEtaReached(
        hasNextPickupVehicle: Boolean,
        pickupEtaSeconds: Long?,
        nowSeconds: Long,
        trackedTrip: FixedRouteTrip
    ): Boolean =
        when {
            // A later vehicle still to come means pickup is not reached, whatever the primary
            // trip's own ETA.
            hasNextPickupVehicle -> false
            // An ETA equal to now counts as reached.
            pickupEtaSeconds != null -> pickupEtaSeconds <= nowSeconds
            else -> fixedRoutesRealTimeDataMapper.isVehiclePastStop(trackedTrip)
        }

    private fun trackLegEtaEvent(
        tripId: String,
        legIndex: Int,
        predictedArrivalSeconds: Long,
        nowSeconds: Long,
        routeModel: TripRouteUIModel
    ) {
        // Analytics uses one-based leg numbers: leg index 0 is reported as 1.
        val displayedIndex = legIndex.plus(1)
        val legKey = "$tripId-$displayedIndex"
        // Set.add returns false for a key already present, so each trip and one-based leg number
        // is tracked only once until resetReportedLegs. Pickup and dropoff ETAs build the same
        // key, so whichever is shown first is the only one reported for that leg.
        if (!reportedLegKeys.add(legKey)) return

        val intermodalLegs = routeModel.legs.filterIsInstance<BaseIntermodalLeg>()

        // With no listener, the station ids and the analytics-derived fields are sent as null.
        val analyticsData = listener?.getAnalyticsData()

        // The value is whole minutes truncated toward zero: an ETA 150 seconds ahead gives 2, and
        // 59 seconds gives 0.
        val etaSeconds =
            TimeUnit.SECONDS.toMinutes(predictedArrivalSeconds.minus(nowSeconds)).toInt()

        analyticsTracker.track(
            LiveTrackingEtaIndicationAddedEvent(
                etaMinutes = etaSeconds,
                tripId = tripId,
                legNumber = displayedIndex,
                source = TRIP_DETAILS_SOURCE,
                rideStatus = routeModel.rideStatus?.name?.lowercase(Locale.US),
                rideType = IntermodalLegMapper.map(intermodalLegs).analyticsValue,
                rideId = routeModel.rideId?.toString() ?: analyticsData?.requestId,
                totalViaLegs = routeModel.countIntermodalLegs(),
                totalLegs = routeModel.countTransitLegs(),
                viaTripLeg = routeModel.findIntermodalLegPosition(),
                tripLeg = routeModel.findTransitLegPosition(),
                tripPosition = analyticsData?.proposalPosition,
                tripPositionViaExcluded = analyticsData?.tripPositionViaExcluded,
                pickupStationId = listener?.getPickupStopId(),
                dropoffStationId = listener?.getDropoffStopId(routeModel),
            )
        )
    }
}
