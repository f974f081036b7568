/*
 * Turns a route's public-transit legs into tracking targets, each holding a pickup stop, a
 * departure time and up to three trip ids to follow live. mapTargets filters the legs and can
 * cancel tracking for the whole route. buildTarget checks a leg's ids and gathers its
 * alternative-line candidates sorted by departure. buildTargetFromCandidates then keeps the
 * selected trip plus the next two candidates at or after its departure. The liveTripIds map drives
 * every step: false means offline, true means live and a missing key means unknown.
 */
package via.rider.features.fixed_route_realtime.data.mapper

import via.rider.activities.multileg.isViaLeg
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingTarget
import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.frontend.entity.directions.MultiLeg

class FixedRouteTargetsMapper {

    fun mapTargets(
        legs: List<MultiLeg>?,
        liveTripIds: Map<String, Boolean>
    ): List<FixedRouteTrackingTarget> {
        // Without any live data nothing can be tracked, so an empty map yields no targets at all.
        if (liveTripIds.isEmpty()) return emptyList()
        val safeLegs = legs.orEmpty()
        // A single via leg anywhere in the route cancels tracking for every leg, not just for that
        // leg.
        if (safeLegs.any { it.multiLegType?.isViaLeg() == true }) return emptyList()

        val transitLegs = safeLegs
            .filter { it.multiLegType?.isPublicTransit == true && it.isTrackable }

        // One trackable leg whose trip is marked false suppresses all targets for the route; trips
        // missing from the map do not.
        if (transitLegs.any { isTripMarkedOffline(it.gtfsTripId.validTripId(), liveTripIds) }) {
            return emptyList()
        }

        return transitLegs.mapNotNull { leg -> buildTargetForLeg(leg, liveTripIds) }
    }

    private fun buildTargetForLeg(
        leg: MultiLeg,
        liveTripIds: Map<String, Boolean>
    ): FixedRouteTrackingTarget? = buildTarget(
        gtfsTripId = leg.gtfsTripId,
        fromStopId = leg.pickupStation?.stationId,
        toStopId = leg.dropoffStation?.stationId,
        legLineName = leg.lineName,
        selectedDepartureTs = leg.pickupTime?.timestamp,
        alternativeLines = leg.alternativeLines,
        lineColor = leg.lineColor,
        liveTripIds = liveTripIds
    )

    private fun buildTarget(
        gtfsTripId: String?,
        fromStopId: String?,
        toStopId: String?,
        legLineName: String?,
        selectedDepartureTs: Long?,
        alternativeLines: List<AlternativeLine>?,
        lineColor: String?,
        liveTripIds: Map<String, Boolean>
    ): FixedRouteTrackingTarget? {
        // A blank trip id or the id "test_id" makes the leg untrackable, and so does a blank
        // pickup stop.
        val selectedTripId = gtfsTripId.validTripId() ?: return null
        val pickupStopId = fromStopId.trimToNull() ?: return null

        // Candidates need a non-blank trip id and a positive planned departure, and are sorted
        // ascending so the later index search finds the earliest departure at or after the query
        // time.
        val sortedCandidates = alternativeLines.orEmpty()
            .mapNotNull { line ->
                val tripId = line.trip?.tripId.trimToNull() ?: return@mapNotNull null
                val departureTs = line.trip?.plannedDepartureTs?.takeIf { it > 0L }
                    ?: return@mapNotNull null
                Triple(tripId, departureTs, line)
            }
            .sortedBy { it.second }

        if (sortedCandidates.isEmpty()) {
            // With no candidates the target holds the selected trip alone, which needs a positive
            // departure and a live or unknown state.
            if (selectedDepartureTs?.takeIf { it > 0L } == null) return null
            if (!isTripLiveOrUnknown(selectedTripId, liveTripIds)) return null
            return FixedRouteTrackingTarget(
                legId = "${pickupStopId}_${selectedDepartureTs}",
                tripIds = listOf(selectedTripId),
                fromStopId = pickupStopId,
                toStopId = toStopId.trimToNull(),
                queryDepartureTime = selectedDepartureTs,
                lineColor = lineColor.trimToNull()
            )
        }

        return buildTargetFromCandidates(
            selectedTripId = selectedTripId,
            pickupStopId = pickupStopId,
            toStopId = toStopId,
            lineName = legLineName,
            selectedDepartureTs = selectedDepartureTs,
            sortedCandidates = sortedCandidates,
            lineColor = lineColor,
            liveTripIds = liveTripIds
        )
    }

    private fun buildTargetFromCandidates(
        selectedTripId: String,
        pickupStopId: String,
        toStopId: String?,
        lineName: String?,
        selectedDepartureTs: Long?,
        sortedCandidates: List<Triple<String, Long, AlternativeLine>>,
        lineColor: String?,
        liveTripIds: Map<String, Boolean>
    ): FixedRouteTrackingTarget? {
        // Only an exact match on the trimmed short name counts, so restriction can empty the list
        // and leave just the selected trip.
        val restrictedCandidates = if (lineName != null) {
            sortedCandidates.filter { it.third.lineInfo?.shortName.trimToNull() == lineName }
        } else {
            sortedCandidates
        }

        // A missing or non-positive departure drops the target even when candidates exist.
        val queryDepartureTime = selectedDepartureTs?.takeIf { it > 0L } ?: return null
        // indexOfFirst gives -1 when every candidate departs earlier, and coercing it to 0 then
        // takes the earliest ones; departures 100, 200, 300 with query 150 give index 1, adding
        // the trips at 200 and 300.
        val baseIndex = restrictedCandidates
            .indexOfFirst { it.second >= queryDepartureTime }
            .coerceAtLeast(0)
        // The selected trip stays first, and distinct keeps that first occurrence when a candidate
        // repeats it, so the list holds at most three ids.
        val targetTripIds = mutableListOf(selectedTripId)
            .apply {
                addAll(
                    restrictedCandidates
                        .subList(baseIndex, restrictedCandidates.size)
                        .take(2)
                        .map { it.first }
                )
            }
            .distinct()
        val filteredTripIds = filterLiveTrips(targetTripIds, liveTripIds, selectedTripId)
        if (filteredTripIds.isEmpty()) return null

        // legId joins the stop and departure, for example stop S1 and departure 1700 give
        // "S1_1700".
        return FixedRouteTrackingTarget(
            legId = "${pickupStopId}_$queryDepartureTime",
            tripIds = filteredTripIds,
            fromStopId = pickupStopId,
            toStopId = toStopId.trimToNull(),
            queryDepartureTime = queryDepartureTime,
            lineColor = lineColor.trimToNull()
        )
    }

    // An unknown primary trip keeps all ids, an offline one drops all, otherwise only live ids stay.
    private fun filterLiveTrips(
        tripIds: List<String>,
        liveTripIds: Map<String, Boolean>,
        primaryTripId: String
    ): List<String> {
        if (!liveTripIds.containsKey(primaryTripId)) return tripIds
        if (liveTripIds[primaryTripId] != true) return emptyList()
        // With a live primary trip, ids [A, B, C] and the map {A: true, B: false} keep only A,
        // since C is absent.
        return tripIds.filter { liveTripIds[it] == true }
    }

    private fun isTripMarkedOffline(tripId: String?, liveTripIds: Map<String, Boolean>): Boolean =
        tripId != null && liveTripIds[tripId] == false

    private fun isTripLiveOrUnknown(tripId: String, liveTripIds: Map<String, Boolean>): Boolean =
        !liveTripIds.containsKey(tripId) || liveTripIds[tripId] == true

    /**
     * Null, empty and whitespace-only text all become null, and other text comes back trimmed.
     */
    private fun String?.trimToNull(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    private fun String?.validTripId(): String? = trimToNull()?.takeIf { it != "test_id" }

    companion object
}
