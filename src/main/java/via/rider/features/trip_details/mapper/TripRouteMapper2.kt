/*
 * Builds the map overlay models for a multi-leg trip route: per-leg markers, polylines and arcs,
 * plus a final destination marker. buildRouteOverlays drops start and end legs and finds the
 * boarded or finished transit leg. It then draws only the legs after that leg, sending walking,
 * ride and public transport legs to their own builders. For public transport legs it uses the
 * previous trackable leg and the live trip list to decide whether to show an ETA bubble, then
 * formats up to three upcoming arrivals in minutes. The caller's dismissed set is shared state:
 * trip ids added here suppress that bubble on every later call that receives the same set.
 */
package via.rider.features.trip_details.mapper

import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.ViaColors
import hinwech.neumunster.R
import java.util.concurrent.TimeUnit
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.MultiLegType
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrip
import via.rider.features.fixed_route_realtime.data.model.FixedRouteLiveTrip
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.map.DropOffPointMarker
import via.rider.features.map.FinalDestinationMarker
import via.rider.features.map.Identifiable
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.PointMarker
import via.rider.features.map.ProposalPointMarker
import via.rider.features.map.PublicTransportMarker
import via.rider.features.map.PublicTransportationStopMarker
import via.rider.features.map.TripDetailsArc
import via.rider.features.map.TripDetailsPublicTransportPolyline
import via.rider.features.map.TripDetailsVanPickupMarker
import via.rider.features.map.TripDetailsWalkingLegPolyline
import via.rider.features.trip_details.model.TripRouteEndLegUiModel
import via.rider.features.trip_details.model.TripRouteLegUIModel
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.features.trip_details.model.TripRouteStartLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.model.WalkingLegUIModel
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideStatus
import via.rider.util.LineColorResolver

/**
 * viaThemeColors is read only for the ride-leg arc and drop-off color; transit colors come from
 * each leg's own line color.
 */
class TripRouteMapper2(private val viaThemeColors: ViaColors) {

    /**
     * Result of the bubble computation. With shouldTrack false and a null text, the nearest ETA
     * has already passed, and the caller may dismiss the bubble. With shouldTrack true and a null
     * text, there is simply no ETA yet.
     */
    private data class TrackedEtaBubbleText(
        val shouldTrack: Boolean = false,
        val text: String? = null,
    )

    // ── Public entry point
    fun buildRouteOverlays(
        tripRouteUIModel: TripRouteUIModel,
        liveTrips: List<FixedRouteLiveTrip>,
        dismissedEtaBubbleLegIds: MutableSet<String>,
    ): MapElementsModelsContainer {

        val markers = mutableListOf<Identifiable>()
        val allLegs = tripRouteUIModel.legs.filter {
            it !is TripRouteStartLegUIModel && it !is TripRouteEndLegUiModel
        }
        /**
         * If no transit leg qualifies, this is null and indexOfLeg returns -1. In that case every
         * leg passes the index check below and is drawn.
         */
        val boardedOrFinishedLeg = findActiveLeg(allLegs)
        val bFinshedLegIndex = indexOfLeg(allLegs, boardedOrFinishedLeg)
        /**
         * An empty list after filtering yields an empty container before any per-leg work.
         */
        val lastLeg = allLegs.lastOrNull() ?: return MapElementsModelsContainer()
        val legBeforeLast = if (allLegs.size > 1) {
            allLegs[allLegs.indexOf(lastLeg) - 1]
        } else {
            null
        }
        /**
         * A single clock read shared by all legs, so every bubble and arrival check in one call
         * compares against the same instant.
         */
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

        // Iterates over every leg and dispatches to the appropriate builder
        var previousTrackablePtLeg: TripRoutePublicTransportLegUIModel? = null
        /**
         * Legs at or before the active leg are skipped for drawing, but they still update
         * previousTrackablePtLeg below. That way the first drawn transit leg can still compare
         * against an earlier, already boarded leg.
         */
        allLegs.forEachIndexed { index, leg ->
            if (index > bFinshedLegIndex) {
                when (leg) {
                    is WalkingLegUIModel -> markers += buildStopMarkers(
                        leg,
                        index
                    )

                    is TripRouteViaLegUIModel -> markers += buildRideLegMarkers(
                        leg,
                        index,
                        leg.rideState
                    )

                    is TripRoutePublicTransportLegUIModel -> {
                        // Skip all ETA work for dismissed legs
                        val etaText = leg.trackedTripIds.firstOrNull()?.let { tripId ->
                            if (tripId in dismissedEtaBubbleLegIds) return@let null

                            // Only the first tracked trip id is checked against the dismissed set
                            // and used as the dismissal key, even when the leg tracks several
                            // trips.
                            val shouldTrack = shouldTrackEta(
                                leg = leg,
                                previousTrackablePtLeg = previousTrackablePtLeg,
                                liveTrips = liveTrips,
                                nowSeconds = nowSeconds,
                            )

                            // When tracking is refused, the bubble is simply omitted for this call
                            // and nothing is added to the dismissed set.
                            if (shouldTrack) {
                                val bubbleText = computeEtaBubble(leg, liveTrips, nowSeconds)

                                // Dismiss if a live trip matches the leg but yields nothing to track
                                if (bubbleText.text == null && !bubbleText.shouldTrack && liveTrips.isNotEmpty()) {
                                    // The dismissal is permanent for the passed set, so it only
                                    // happens when the feed actually contains the trip and its
                                    // nearest ETA is at or before now.
                                    val hasMatchingTrip = liveTrips.any {
                                        it.trip.tripId == tripId
                                    }
                                    if (hasMatchingTrip) {
                                        dismissedEtaBubbleLegIds.add(tripId)
                                    }
                                }

                                bubbleText.text
                            } else null
                        }
                        markers += buildTransitMarkers(
                            leg = leg,
                            legIndex = index,
                            etaBubbleText = etaText,
                        )
                    }

                    else -> Unit
                }
            }
            // Track last trackable leg for next iteration
            if (leg is TripRoutePublicTransportLegUIModel && leg.isTrackable) {
                // This assignment runs after the leg's own dispatch, so shouldTrackEta for a leg
                // always sees the trackable leg before it, never the leg itself.
                previousTrackablePtLeg = leg
            }
        }
        /**
         * The destination marker is built even when every leg was skipped as already boarded.
         */
        markers += buildLastLegMarkers(tripRouteUIModel.rideStatus, lastLeg, legBeforeLast)
        return MapElementsModelsContainer(markers)
    }

    // ── Leg‑specific builders
    private fun buildTransitMarkers(
        leg: TripRoutePublicTransportLegUIModel,
        legIndex: Int,
        etaBubbleText: String?,
    ): List<Identifiable> = buildList {

        // The color is resolved once and shared by the marker, the polyline or arc, and the stop
        // markers, so they all match.
        val lineColor = LineColorResolver.parseLineColor(
            ViaRiderApplication.getInstance(),
            leg.lineColor
        )
        // The first polyline point is preferred over pickupLatLng, so the marker sits exactly
        // where the drawn line begins.
        val pickupLatLng =
            leg.polyline?.firstOrNull() ?: leg.pickupLatLng

        if (pickupLatLng != null) {
            add(
                PublicTransportMarker(
                    id = PublicTransportMarker.markerIdForLeg(legIndex),
                    latLng = pickupLatLng,
                    legType = MultiLegType.fromLegType(leg.type),
                    lineColor = lineColor,
                    etaBubbleText = etaBubbleText,
                )
            )
        }

        // With a polyline, the line and its stop markers are drawn. Without one, a straight arc is
        // drawn instead, and only when both endpoints are known.
        if (!leg.polyline.isNullOrEmpty()) {
            add(
                TripDetailsPublicTransportPolyline(
                    id = TripDetailsPublicTransportPolyline.polylineIdForLeg(legIndex),
                    latLngList = leg.polyline,
                    color = lineColor,
                )
            )
            addAll(
                buildPolylineMarkers(
                    lastPolylineLocation = leg.polyline.lastOrNull(),
                    leg = leg,
                    color = lineColor,
                )
            )
        } else if (leg.pickupLatLng != null && leg.dropoffLatLng != null) {
            add(
                TripDetailsArc(
                    id = TripDetailsArc.arcIdForLeg(legIndex),
                    start = leg.pickupLatLng,
                    end = leg.dropoffLatLng,
                    color = lineColor,
                )
            )
        }
    }

    private fun buildStopMarkers(
        leg: WalkingLegUIModel,
        index: Int,
    ): List<Identifiable> = buildList {
        // The walking polyline model is always added, even with no points, so each walking leg has
        // an entry under its id.
        val polyline: List<ViaLatLng> = leg.polyline ?: emptyList()
        add(
            TripDetailsWalkingLegPolyline(
                id = TripDetailsWalkingLegPolyline.walkingPolylineIdForLeg(index),
                latLngList = polyline,
            )
        )

        // A proposal point at the end of the walk appears only for the first leg of the filtered
        // list. That leg is drawn only when no active leg was found.
        if (index == 0 && !leg.polyline.isNullOrEmpty()) {
            add(
                ProposalPointMarker(
                    id = PointMarker.idForLeg(index),
                    latLng = leg.polyline!!.last(),
                )
            )
        }
    }

    private fun isBoarded(status: RideStatus?) = status == RideStatus.BOARDED

    private fun isBoardedOrFinished(status: RideStatus?) =
        status == RideStatus.BOARDED || status == RideStatus.FINISHED

    private fun isFinished(status: RideStatus?) = status == RideStatus.FINISHED

    private fun isSingleLeg(transitLegs: List<IntermodalLeg>) = transitLegs.size == 1

    /**
     * The destination point is the end of a walking polyline, or the drop-off of a transit or ride
     * leg.
     */
    private fun buildLastLegMarkers(
        rideStatus: RideStatus?,
        lastLeg: TripRouteLegUIModel?,
        legBeforeLast: TripRouteLegUIModel?,
    ): List<Identifiable> = buildList {
        val firstPoint: ViaLatLng? = when (lastLeg) {
            is WalkingLegUIModel -> lastLeg.polyline?.lastOrNull()
            is TripRoutePublicTransportLegUIModel -> lastLeg.dropoffLatLng
            is TripRouteViaLegUIModel -> lastLeg.dropoffLatLng
            is TripRouteEndLegUiModel -> when (legBeforeLast) {
                is WalkingLegUIModel -> legBeforeLast.polyline?.lastOrNull()
                is TripRoutePublicTransportLegUIModel -> legBeforeLast.dropoffLatLng
                is TripRouteViaLegUIModel -> legBeforeLast.dropoffLatLng
                else -> null
            }

            else -> null
        }

        // The destination marker is added only when the trip has no ride status at all.
        if (rideStatus == null && firstPoint != null) {
            add(
                FinalDestinationMarker(
                    id = FinalDestinationMarker.markerIdFor(firstPoint),
                    latLng = firstPoint,
                )
            )
        }
    }

    private fun buildPolylineMarkers(
        lastPolylineLocation: ViaLatLng?,
        leg: TripRoutePublicTransportLegUIModel,
        color: Int,
    ): List<Identifiable> = buildList {
        // Only the last line of the leg supplies stops. The first stop is dropped, so the markers
        // cover the stops after the first one.
        val lastLine = leg.lines.last()
        if (lastLine.stops.isEmpty()) return@buildList

        val stops = lastLine.stops.drop(1)

        stops.forEachIndexed { stopIndex, stop ->
            val location = when {
                // For the final stop, the polyline's last point takes priority over the stop's own
                // location, keeping the edge station marker on the line's end. For example, with
                // stops A, B, C, marker 0 is at B and marker 1 is at the polyline end.
                stopIndex == stops.lastIndex && lastPolylineLocation != null -> {
                    lastPolylineLocation
                }
                else -> stop.location
            }

            location?.let {
                // Marker ids use the leg's own index property, not the legIndex passed to
                // buildTransitMarkers.
                add(
                    PublicTransportationStopMarker(
                        id = PublicTransportationStopMarker.stopMarkerIdForLeg(
                            leg.index,
                            stopIndex
                        ),
                        latLng = it,
                        isEdgeStation = stopIndex == stops.lastIndex,
                        color = color,
                    )
                )
            }
        }
    }

    private fun buildRideLegMarkers(
        leg: TripRouteViaLegUIModel,
        index: Int,
        rideStatus: RideStatus?,
    ): List<Identifiable> = buildList {
        leg.pickupLatLng ?: return@buildList

        val isAccepted = rideStatus == RideStatus.ACCEPTED

        // Pickup, arc and drop-off are drawn only for a null, PENDING or ACCEPTED status. Any
        // other status draws nothing for this leg.
        val shouldAddMarkers = rideStatus == null || rideStatus == RideStatus.PENDING || isAccepted

        if (shouldAddMarkers) {
            add(
                TripDetailsVanPickupMarker(
                    id = TripDetailsVanPickupMarker.pickupMarkerIdForLeg(index),
                    latLng = leg.pickupLatLng,
                    pickupEta = leg.pickupEta,
                    pickupTimestamp = leg.pickupTimestamp,
                )
            )

            if (leg.dropoffLatLng != null) {
                val color = viaThemeColors.viaBrandBase.toArgb()
                add(
                    TripDetailsArc(
                        id = TripDetailsArc.arcIdForLeg(index),
                        start = leg.pickupLatLng,
                        end = leg.dropoffLatLng,
                        color = color,
                    )
                )

                add(
                    DropOffPointMarker(
                        id = DropOffPointMarker.markerIdFor(index),
                        latLng = leg.dropoffLatLng,
                        color = color,
                    )
                )
            }
        }
    }

    /**
     * Chooses the first transit leg that matches any one of three cases. First, it is boarded or
     * finished and the trip has one transit leg or any pending or accepted leg. Second, it is
     * boarded among several transit legs. Third, it is the finished last transit leg. With
     * FINISHED, FINISHED and nothing pending, the first leg fails all three cases and the second
     * matches the third. The result is null when the leg isn't a TripRouteLegUIModel.
     */
    private fun findActiveLeg(allLegs: List<TripRouteLegUIModel>): TripRouteLegUIModel? {
        val transitLegs = allLegs.filterIsInstance<IntermodalLeg>()
        return transitLegs.firstOrNull { leg ->
            val bOf = isBoardedOrFinished(leg.legStatus)
            val singleOrPendingAccepted =
                isSingleLeg(transitLegs) || hasPendingOrAccepted(transitLegs)

            val isFirstWithCompleted = bOf && singleOrPendingAccepted
            val isSingleActive = isBoarded(leg.legStatus) && !isSingleLeg(transitLegs)
            val isFinishedWithBThirst = isFinished(leg.legStatus) && transitLegs.lastOrNull() == leg
            isFirstWithCompleted || isSingleActive || isFinishedWithBThirst
        } as? TripRouteLegUIModel
    }

    /**
     * True if any transit leg is PENDING or ACCEPTED, regardless of its position.
     */
    private fun hasPendingOrAccepted(transitLegs: List<IntermodalLeg>): Boolean {
        return transitLegs.firstOrNull {
            it.legStatus == RideStatus.PENDING || it.legStatus == RideStatus.ACCEPTED
        } != null
    }

    // ── ETA bubble logic
    private fun shouldTrackEta(
        leg: TripRoutePublicTransportLegUIModel,
        previousTrackablePtLeg: TripRoutePublicTransportLegUIModel?,
        liveTrips: List<FixedRouteLiveTrip>,
        nowSeconds: Long,
    ): Boolean {
        // A leg with no earlier trackable leg always qualifies. Later legs need the previous leg
        // to have arrived, or their own pickup to be imminent.
        if (!leg.isTrackable || leg.trackedTripIds.isEmpty()) return false
        val prev = previousTrackablePtLeg ?: return true
        if (isPreviousLegArrived(leg, prev, liveTrips, nowSeconds)) return true
        return isPickupImminent(leg, liveTrips)
    }

    private fun computeEtaBubble(
        leg: TripRoutePublicTransportLegUIModel,
        liveTrips: List<FixedRouteLiveTrip>,
        nowSeconds: Long,
    ): TrackedEtaBubbleText {
        if (!leg.isTrackable || leg.trackedTripIds.isEmpty() || liveTrips.isEmpty()) {
            return TrackedEtaBubbleText()
        }

        // Duplicate trip ids in the feed collapse to the first occurrence, and trips without a
        // best pickup ETA are left out.
        val trackedTripIdSet = leg.trackedTripIds.toSet()
        val matchingTrips = liveTrips.filter { trip -> trip.trip.tripId in trackedTripIdSet }
            .map { liveTrip -> liveTrip.trip }
            .distinctBy { trip -> trip.tripId }

        val tripEtas = matchingTrips
            .mapNotNull { trip ->
                val eta = trip.bestPickupEtaEpochSeconds() ?: return@mapNotNull null
                trip to eta
            }

        if (tripEtas.isEmpty()) {
            return TrackedEtaBubbleText(shouldTrack = true, text = null)
        }

        // Only the nearest ETA decides expiry. If it has passed, no text is shown, even if later
        // arrivals are still upcoming.
        val nearestEtaSeconds = tripEtas.minOf { (_, etaSeconds) -> etaSeconds }
        if (nearestEtaSeconds <= nowSeconds) {
            return TrackedEtaBubbleText(shouldTrack = false, text = null)
        }

        // The ETAs are sorted ascending and formatted, and the first three are joined. With
        // now=1000 and ETAs 1150, 1400, 1700 and 2000, the differences 150, 400 and 700 seconds
        // give "2, 6, 11".
        val etaText = tripEtas
            .sortedWith(EtaSecondsComparator())
            .map { (_, etaSeconds) -> formatEtaMinutes(etaSeconds, nowSeconds) }
            .take(3)
            .joinToString(separator = ", ")

        return TrackedEtaBubbleText(shouldTrack = true, text = etaText)
    }

    private fun formatEtaMinutes(etaSeconds: Long, nowSeconds: Long): String {
        // The minute count is truncated and clamped at zero, and anything up to 1 shows the
        // R.string.now text. So 119 seconds shows that text, while 120 seconds shows "2".
        val etaMinutes = TimeUnit.SECONDS.toMinutes(etaSeconds - nowSeconds)
            .coerceAtLeast(0)
        if (etaMinutes <= 1) return ViaRiderApplication.getInstance().getString(R.string.now)
        return etaMinutes.toString()
    }

    private fun isPreviousLegArrived(
        leg: TripRoutePublicTransportLegUIModel,
        previousLeg: TripRoutePublicTransportLegUIModel,
        liveTrips: List<FixedRouteLiveTrip>,
        nowSeconds: Long,
    ): Boolean {
        // When the previous trip is missing from the feed, the fallback is that the current leg's
        // trip appears there. If the previous trip is present, it counts as arrived once its ETA
        // is at or before now.
        val previousTripId = previousLeg.trackedTripIds.firstOrNull() ?: return false
        val previousTrip = liveTrips.find { it.trip.tripId == previousTripId }?.trip

        if (previousTrip == null) {
            val currentTripId = leg.trackedTripIds.firstOrNull() ?: return false
            if (liveTrips.isEmpty()) return false
            return liveTrips.any { it.trip.tripId == currentTripId }
        }
        val previousEtaSeconds = previousTrip.bestPickupEtaEpochSeconds() ?: return false
        return previousEtaSeconds <= nowSeconds
    }

    private fun isPickupImminent(
        leg: TripRoutePublicTransportLegUIModel,
        liveTrips: List<FixedRouteLiveTrip>,
    ): Boolean {
        val tripId = leg.trackedTripIds.firstOrNull() ?: return false
        val trip = liveTrips.find { it.trip.tripId == tripId }?.trip ?: return false
        val eta = trip.bestPickupEtaEpochSeconds() ?: return false
        // This reads the clock again instead of using buildRouteOverlays' nowSeconds.
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        // The window is 900 seconds and has no lower bound, so an ETA already past also counts as
        // imminent. The result is still true only when the vehicle has both a lat and a lng.
        val isImminent = eta - nowSeconds <= TimeUnit.MINUTES.toSeconds(15)

        if (!isImminent) return false
        return hasVehicleLocation(trip)
    }

    private fun hasVehicleLocation(trip: FixedRouteTrip): Boolean {
        val vehicle = trip.vehicleLocation ?: return false
        return vehicle.lat != null && vehicle.lng != null
    }

    /**
     * Orders pairs by ETA seconds, ascending. sortedWith is stable, so equal ETAs keep their feed
     * order.
     */
    private class EtaSecondsComparator : Comparator<Pair<FixedRouteTrip, Long>> {
        override fun compare(
            a: Pair<FixedRouteTrip, Long>,
            b: Pair<FixedRouteTrip, Long>,
        ): Int = compareValues(a.second, b.second)
    }

    private fun indexOfLeg(
        legs: List<TripRouteLegUIModel>,
        boardedOrFinishedLeg: TripRouteLegUIModel?,
    ): Int {
        // Matches by equality, and a null leg matches nothing, which gives -1.
        return legs.indexOfFirst { it == boardedOrFinishedLeg }
    }

    companion object
}
