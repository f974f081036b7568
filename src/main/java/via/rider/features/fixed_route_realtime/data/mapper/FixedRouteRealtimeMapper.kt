/*
 * Keeps live fixed-route trip data across polls and turns it into map elements for the vehicle and
 * its path. Each new response is merged into the previous one with mergeResponses, trip by trip
 * and stop by stop, so fields missing from the new data are filled from what was known before.
 * buildMapState then removes duplicate and untracked trips, keeps only primary trips that pass
 * shouldShowTrip, and emits a path polyline and a vehicle marker for each. The path and the
 * past-stop check project the vehicle and the trip's first stop onto the trip polyline and compare
 * their positions along it. Time checks read the wall clock and treat ETAs and poll times as epoch
 * seconds.
 */
package via.rider.features.fixed_route_realtime.data.mapper

import android.content.Context
import via.rider.activities.multileg.MultiLegType
import via.rider.features.fixed_route_realtime.data.model.FixedRouteLiveTrip
import via.rider.features.fixed_route_realtime.data.model.FixedRouteStopLocation
import via.rider.features.fixed_route_realtime.data.model.FixedRouteStopTime
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingResult
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrip
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTripsResponse
import via.rider.features.map.Identifiable
import via.rider.features.map.LiveFixedRoutePathPolyline
import via.rider.features.map.LiveFixedRouteVehicleMarker
import via.rider.features.map.MapElementsModelsContainer
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.util.LineColorResolver
import via.rider.util.RelativeDateTimeUtils
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class FixedRouteRealtimeMapper {

    /**
     * The route polyline comes only from the first trip, so an empty trip list gives a null
     * routePolyline.
     */
    fun buildSnapshot(response: FixedRouteTripsResponse): FixedRouteTrackingResult {
        return FixedRouteTrackingResult(
            nextPollTs = response.nextPollTs,
            routePolyline = response.trips.firstOrNull()?.polyline,
            trips = response.trips
        )
    }

    /**
     * Callers here treat null as no ETA: shouldShowTrip still shows the trip, buildTripPolyline
     * drops the path, and the marker shows empty ETA text.
     */
    fun getBestPickupEtaSeconds(trip: FixedRouteTrip): Long? = trip.bestPickupEtaEpochSeconds()

    /**
     * Converts epoch seconds to milliseconds because the formatter takes a millisecond timestamp.
     */
    fun formatEtaShort(context: Context, etaSeconds: Long): String {
        return RelativeDateTimeUtils.formatRelativeTimeDetailed(
            context,
            TimeUnit.SECONDS.toMillis(etaSeconds),
            timeFormat = RelativeDateTimeUtils.TimeFormat.Short,
            minutesFormat = RelativeDateTimeUtils.MinutesFormat.Min
        )
    }

    /**
     * Same conversion as formatEtaShort, but in the long format and in lowercase.
     */
    fun formatEtaLong(context: Context, etaSeconds: Long): String {
        return RelativeDateTimeUtils.formatRelativeTimeDetailed(
            context,
            TimeUnit.SECONDS.toMillis(etaSeconds),
            timeFormat = RelativeDateTimeUtils.TimeFormat.Long,
            minutesFormat = RelativeDateTimeUtils.MinutesFormat.Min,
            caseFormat = RelativeDateTimeUtils.CaseFormat.Lowercase
        )
    }

    fun isArrivingWithinMinute(etaSeconds: Long, nowSeconds: Long): Boolean {
        // toMinutes truncates, so a gap of 119 s gives 1 and returns true, while 120 s gives 2 and
        // returns false. An ETA already in the past gives a negative gap, which also returns true.
        return TimeUnit.SECONDS.toMinutes(etaSeconds - nowSeconds) <= 1
    }

    /**
     * Whether a tracked trip should be shown on the map:
     * - never show a trip without a valid vehicle location
     * - hide it when the next poll is more than 5 minutes away
     * - hide it when the best pickup ETA is more than 15 minutes away
     */
    fun shouldShowTrip(trip: FixedRouteTrip, nextPollTs: Long?): Boolean {
        if (getVehicleLocation(trip) == null) return false

        // The result depends on when this is called, because now is read from the system clock.
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val farEtaThresholdSeconds = TimeUnit.MINUTES.toSeconds(5)
        // Example: with nextPollTs 400 s after now, 400 > 300, so the trip is hidden. A null
        // nextPollTs skips this check.
        if (nextPollTs != null && nextPollTs - nowSeconds > farEtaThresholdSeconds) return false

        val etaSeconds = getBestPickupEtaSeconds(trip)
        // A trip with no ETA passes this check and stays visible.
        if (etaSeconds != null && etaSeconds - nowSeconds > TimeUnit.MINUTES.toSeconds(15)) return false

        return true
    }

    private fun filterPrimaryTrips(
        trips: List<FixedRouteLiveTrip>,
        primaryTripIds: Set<String>
    ): List<FixedRouteLiveTrip> {
        // Unlike trackedTripIds in buildMapState, where an empty set means every trip, an empty
        // primary set here means no trips.
        if (primaryTripIds.isEmpty()) return emptyList()

        return trips
            .filter { it.trip.tripId in primaryTripIds }
            .filter { shouldShowTrip(it.trip, it.nextPollTs) }
    }

    /**
     * Keeps the order of the previous trips and appends trips seen for the first time. Trips
     * missing from the new response keep their previous values.
     */
    fun mergeResponses(
        response: FixedRouteTripsResponse,
        previousResponse: FixedRouteTripsResponse?
    ): FixedRouteTripsResponse {
        if (previousResponse == null) return response
        // An empty new response keeps the previous trips but still takes the new poll time.
        if (response.trips.isEmpty()) return previousResponse.copy(nextPollTs = response.nextPollTs)

        // If tripIds repeat, associateBy keeps the last trip with each id.
        val incomingByTripId = response.trips.associateBy { it.tripId }
        val previousTripIds = previousResponse.trips.map { it.tripId }.toSet()
        val mergedTrips = previousResponse.trips.map { previousTrip ->
            val currentTrip = incomingByTripId[previousTrip.tripId]
            if (currentTrip != null) mergeTrip(currentTrip, previousTrip) else previousTrip
        }
        val newTrips = response.trips
            .filter { it.tripId !in previousTripIds }
            .map { mergeTrip(it, null) }

        return FixedRouteTripsResponse(
            nextPollTs = response.nextPollTs,
            trips = mergedTrips + newTrips
        )
    }

    fun buildMapState(
        context: Context,
        trips: List<FixedRouteLiveTrip>,
        trackedTripIds: Set<String>,
        primaryTripIds: Set<String>,
        fallbackColorByTripId: Map<String, String?>
    ): MapElementsModelsContainer {
        // distinctBy keeps the first live trip for each tripId.
        val filteredTrips = trips
            .distinctBy { it.trip.tripId }
            .filter { trackedTripIds.isEmpty() || trackedTripIds.contains(it.trip.tripId) }
        val primaryLiveTrips = filterPrimaryTrips(filteredTrips, primaryTripIds)

        val modelsList = mutableListOf<Identifiable>()
        // Each trip adds its polyline before its marker, and either one may be left out on its
        // own.
        primaryLiveTrips.forEach { liveTrip ->
            val fallbackColorHex = fallbackColorByTripId[liveTrip.trip.tripId]
            buildTripPolyline(context, liveTrip.trip, fallbackColorHex)?.let { modelsList.add(it) }
            buildLiveTripMarker(context, liveTrip, fallbackColorHex)?.let { modelsList.add(it) }
        }

        return MapElementsModelsContainer(modelsList)
    }

    private fun buildTripPolyline(
        context: Context,
        trip: FixedRouteTrip,
        fallbackLineColorHex: String?
    ): LiveFixedRoutePathPolyline? {
        // No path is drawn without a valid vehicle location or an ETA, or once the ETA is in the
        // past.
        getVehicleLocation(trip) ?: return null
        val arrivalEpochSeconds = getBestPickupEtaSeconds(trip) ?: return null
        if (arrivalEpochSeconds - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) < 0) return null

        val remainingPath = buildRemainingPolyline(trip) ?: return null
        // The route's own color wins, and the fallback color is used only when the route or its
        // color is null.
        val colorHex = trip.route?.color ?: fallbackLineColorHex

        return LiveFixedRoutePathPolyline(
            id = LiveFixedRoutePathPolyline.pathIdFor(trip.tripId),
            points = remainingPath,
            color = LineColorResolver.parseLineColor(context, colorHex),
            alpha = 0.25f
        )
    }

    private fun buildLiveTripMarker(
        context: Context,
        liveTrip: FixedRouteLiveTrip,
        fallbackLineColorHex: String?
    ): LiveFixedRouteVehicleMarker? {
        val trip = liveTrip.trip
        val vehicleLocation = getVehicleLocation(trip) ?: return null
        val arrivalEpochSeconds = getBestPickupEtaSeconds(trip)
        val nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

        // The last-update time falls back from lastUpdateTs to the planned start time and then to
        // now, so a trip with neither shows as updated just now.
        val updateSeconds = trip.lastUpdateTs
            ?: trip.plannedTimes?.startTs
            ?: nowSeconds
        val colorHex = trip.route?.color ?: fallbackLineColorHex

        return LiveFixedRouteVehicleMarker(
            id = LiveFixedRouteVehicleMarker.vehicleIdFor(trip.tripId),
            latLng = vehicleLocation,
            lineColor = LineColorResolver.parseLineColor(context, colorHex),
            multiLegType = MultiLegType.fromRouteType(trip.route?.routeType) ?: MultiLegType.BUS,
            etaText = arrivalEpochSeconds?.let { formatEtaShort(context, it) } ?: "",
            lastUpdatedText =  RelativeDateTimeUtils.formatRelativeTimeDetailed(
                context = context,
                timestamp = TimeUnit.SECONDS.toMillis(updateSeconds),
                timeFormat = RelativeDateTimeUtils.TimeFormat.Short,
                minutesFormat = RelativeDateTimeUtils.MinutesFormat.Min
            ) ,
            isPrimary = true,
            isRealTime = trip.dataSource == "realtime",
            isVehicleLocationStale = liveTrip.isVehicleLocationStale,
            staleMinutes = liveTrip.staleMinutes
        )
    }

    private fun getVehicleLocation(trip: FixedRouteTrip): ViaLatLng? {
        val lat = trip.vehicleLocation?.lat ?: return null
        // After the first line, vehicleLocation is known to be non-null, so it is read directly.
        val lng = trip.vehicleLocation.lng ?: return null
        // Out-of-range values return null, the same as a missing location.
        if (!isValidCoordinate(lat, lng)) return null
        return ViaLatLng(lat, lng)
    }

    /**
     * Builds the path from the vehicle to the first stop: the vehicle, its snap point on the line,
     * the route vertices between, and the stop's snap point and the stop itself. Returns null if
     * any input is missing or the vehicle is already past the stop.
     */
    private fun buildRemainingPolyline(trip: FixedRouteTrip): List<ViaLatLng>? {
        val firstStop = getFirstStopLocation(trip) ?: return null
        val vehicleLocation = getVehicleLocation(trip) ?: return null
        val route = trip.polyline?.takeIf { it.size > 1 } ?: return null

        val stopProjection = projectOntoPolyline(firstStop, route) ?: return null
        val vehicleProjection = projectOntoPolyline(vehicleLocation, route) ?: return null
        if (vehicleProjection.isAfter(stopProjection)) return null

        val listOfpoints = mutableListOf<ViaLatLng>()
        listOfpoints.add(vehicleLocation)

        // The connector point is added only when the vehicle sits more than 0.1 m off the line, so
        // points that coincide are not repeated.
        if (distanceMeters(vehicleLocation, vehicleProjection.point) > CONNECTOR_MIN_DISTANCE_METERS) {
            listOfpoints.add(vehicleProjection.point)
        }

        // Path vertices strictly between the two projections are the ends of the vehicle's segment
        // through the start of the stop's segment. For example, vehicle on segment 2 and stop on
        // segment 5 gives route[3..5]. When both fall on the same segment, startIndex exceeds
        // endIndex and no route vertices are added.
        val startIndex = vehicleProjection.segmentStartIndex + 1
        val endIndex = stopProjection.segmentStartIndex
        if (startIndex <= endIndex) {
            listOfpoints.addAll(route.subList(startIndex, endIndex + 1))
        }

        // This compares against the last point added, which may be a route vertex or the vehicle's
        // own snap point.
        if (distanceMeters(listOfpoints.last(), stopProjection.point) > CONNECTOR_MIN_DISTANCE_METERS) {
            listOfpoints.add(stopProjection.point)
        }
        if (distanceMeters(stopProjection.point, firstStop) > CONNECTOR_MIN_DISTANCE_METERS) {
            listOfpoints.add(firstStop)
        }

        // No path is returned when everything collapsed into a single point.
        return listOfpoints.takeIf { it.size > 1 }
    }

    /**
     * Returns false, not past, whenever the location, the stop or a polyline with at least two
     * points is missing.
     */
    fun isVehiclePastStop(trip: FixedRouteTrip): Boolean {
        val vehicleLocation = getVehicleLocation(trip) ?: return false
        val firstStopLocation = getFirstStopLocation(trip) ?: return false
        val route = trip.polyline?.takeIf { it.size > 1 } ?: return false

        val vehicleProjection = projectOntoPolyline(vehicleLocation, route) ?: return false
        val stopProjection = projectOntoPolyline(firstStopLocation, route) ?: return false

        return vehicleProjection.isAfter(stopProjection)
    }

    private fun getFirstStopLocation(trip: FixedRouteTrip): ViaLatLng? {
        val firstStopExternalId = trip.firstStopId
        // When firstStopId is set but no stop time has that externalId, the result is null. There
        // is no fallback to the first stop time.
        val firstStopTime = if (firstStopExternalId != null) {
            trip.stopTimes?.firstOrNull { it.externalId == firstStopExternalId } ?: return null
        } else {
            trip.stopTimes?.firstOrNull()
        }

        // A null stopTimes list and an empty one both end here with null.
        val loc = firstStopTime?.location ?: return null
        val lat = loc.lat ?: return null
        val lng = loc.lng ?: return null
        if (!isValidCoordinate(lat, lng)) return null
        return ViaLatLng(lat, lng)
    }

    /**
     * Snaps target to each segment in plain lat/lng space, then picks the segment whose snap point
     * is nearest by great-circle distance. minByOrNull keeps the earliest segment on ties. A
     * one-point shape snaps to that point, and an empty shape gives null.
     */
    private fun projectOntoPolyline(target: ViaLatLng, shape: List<ViaLatLng>): RouteProjection? {
        if (shape.size < 2) {
            val index = nearestPolylineIndex(target, shape) ?: return null
            return RouteProjection(shape[index], index, 0.0)
        }

        return shape
            .zipWithNext()
            .mapIndexed { index, (start, end) ->
                val point = closestPointOnSegment(target, start, end)
                RouteProjection(
                    point = point,
                    segmentStartIndex = index,
                    segmentFraction = segmentFraction(point, start, end)
                )
            }
            .minByOrNull { distanceMeters(target, it.point) }
    }

    /**
     * A strict greater-than keeps the earliest index when distances are equal.
     */
    private fun nearestPolylineIndex(target: ViaLatLng, shape: List<ViaLatLng>): Int? {
        if (shape.isEmpty()) return null
        var bestIndex = 0
        var bestDistance = abs(distanceMeters(shape[0], target))
        for (i in 1 until shape.size) {
            val distance = abs(distanceMeters(shape[i], target))
            if (bestDistance.compareTo(distance) > 0) {
                bestDistance = distance
                bestIndex = i
            }
        }
        return bestIndex
    }

    /**
     * Treats degrees as flat x/y coordinates and clamps the ratio so the result stays within the
     * segment. Example: start (0,0), end (0,2) and target (1,1) give ratio 0.5, so the point is
     * (0,1). A zero-length segment returns start.
     */
    private fun closestPointOnSegment(target: ViaLatLng, start: ViaLatLng, end: ViaLatLng): ViaLatLng {
        val latDelta = end.lat - start.lat
        val lngDelta = end.lng - start.lng
        val lengthSquared = latDelta * latDelta + lngDelta * lngDelta
        if (lengthSquared == 0.0) return start

        val segmentRatio = ((((target.lat - start.lat) * latDelta) + ((target.lng - start.lng) * lngDelta)) /
            lengthSquared).coerceIn(0.0, 1.0)

        return ViaLatLng(
            start.lat + latDelta * segmentRatio,
            start.lng + lngDelta * segmentRatio
        )
    }

    /**
     * For a point that is already on the segment, this gives back the same clamped ratio that
     * closestPointOnSegment used to build it.
     */
    private fun segmentFraction(point: ViaLatLng, start: ViaLatLng, end: ViaLatLng): Double {
        val latDelta = end.lat - start.lat
        val lngDelta = end.lng - start.lng
        val lengthSquared = latDelta * latDelta + lngDelta * lngDelta
        if (lengthSquared == 0.0) return 0.0

        return ((((point.lat - start.lat) * latDelta) + ((point.lng - start.lng) * lngDelta)) /
            lengthSquared).coerceIn(0.0, 1.0)
    }

    /**
     * Haversine distance on a sphere with a mean earth radius of 6,371 km.
     */
    private fun distanceMeters(from: ViaLatLng, to: ViaLatLng): Double {
        val earthRadiusMeters = 6_371_000.0
        val latDistance = Math.toRadians(to.lat - from.lat)
        val lngDistance = Math.toRadians(to.lng - from.lng)
        val a = sin(latDistance / 2).let { it * it } +
            cos(Math.toRadians(from.lat)) *
            cos(Math.toRadians(to.lat)) *
            sin(lngDistance / 2).let { it * it }

        return earthRadiusMeters * 2 * asin(sqrt(a))
    }

    private fun isValidCoordinate(lat: Double, lng: Double): Boolean {
        // Both bounds are inclusive, and a NaN fails both range checks.
        return lat in -90.0..90.0 && lng in -180.0..180.0
    }

    /**
     * A position along the polyline: the index of the segment it lies on and its fraction within
     * that segment.
     */
    private data class RouteProjection(
        val point: ViaLatLng,
        val segmentStartIndex: Int,
        val segmentFraction: Double
    ) {
        fun isAfter(other: RouteProjection): Boolean {
            // Example: segment 3 at fraction 0.2 is after segment 2 at fraction 0.9. Two equal
            // positions are not after each other.
            return segmentStartIndex > other.segmentStartIndex ||
                (segmentStartIndex == other.segmentStartIndex && segmentFraction > other.segmentFraction)
        }
    }

    companion object {
        /**
         * The smallest gap, in meters, that earns a separate connector point in the path.
         */
        private const val CONNECTOR_MIN_DISTANCE_METERS = 0.1
    }

    /**
     * Each listed field takes the current value and falls back to the previous one when it is
     * null. Fields not listed, such as lastUpdateTs and dataSource, come from current as they are.
     */
    private fun mergeTrip(current: FixedRouteTrip, previous: FixedRouteTrip?): FixedRouteTrip {
        if (previous == null) return current

        return current.copy(
            headSignV2 = current.headSignV2 ?: previous.headSignV2,
            route = current.route ?: previous.route,
            routeId = current.routeId ?: previous.routeId,
            shortName = current.shortName ?: previous.shortName,
            longName = current.longName ?: previous.longName,
            firstStopId = current.firstStopId ?: previous.firstStopId,
            lastStopId = current.lastStopId ?: previous.lastStopId,
            plannedTimes = current.plannedTimes ?: previous.plannedTimes,
            polyline = current.polyline?.takeIf { it.size > 1 } ?: previous.polyline,
            stopTimes = mergeStopTimes(current.stopTimes, previous.stopTimes),
            vehicleLocation = current.vehicleLocation ?: previous.vehicleLocation
        )
    }

    private fun mergeStopTimes(
        current: List<FixedRouteStopTime>?,
        previous: List<FixedRouteStopTime>?
    ): List<FixedRouteStopTime>? {
        // When either list is null or empty, the other one is returned whole.
        if (current.isNullOrEmpty()) return previous
        if (previous.isNullOrEmpty()) return current

        // Entries with a null id are left out of these maps, so a previous entry with a null id
        // finds no match through that map.
        val currentByStopTimeId = current.filter { it.stopTimeId != null }.associateBy { it.stopTimeId }
        val currentByExternalId = current.filter { it.externalId != null }.associateBy { it.externalId }
        val matchedCurrentIds = mutableSetOf<String>()

        // A previous entry is matched by stopTimeId first and by externalId only if that fails.
        val mergedPrevious = previous.map { previousStopTime ->
            val currentStopTime = currentByStopTimeId[previousStopTime.stopTimeId]
                ?: currentByExternalId[previousStopTime.externalId]

            if (currentStopTime != null) {
                // Both ids of each matched current entry are recorded so that it is not appended
                // again below.
                currentStopTime.stopTimeId?.let { matchedCurrentIds.add(it) }
                currentStopTime.externalId?.let { matchedCurrentIds.add(it) }
                mergeStopTime(currentStopTime, previousStopTime)
            } else {
                previousStopTime
            }
        }

        val unmatchedCurrent = current.filterNot { stopTime ->
            stopTime.stopTimeId in matchedCurrentIds || stopTime.externalId in matchedCurrentIds
        }

        // Previous order is kept, and current stop times that matched nothing are added at the
        // end.
        return mergedPrevious + unmatchedCurrent
    }

    private fun mergeStopTime(current: FixedRouteStopTime, previous: FixedRouteStopTime): FixedRouteStopTime {
        // Fields not listed come only from current.
        return current.copy(
            stopTimeId = current.stopTimeId ?: previous.stopTimeId,
            externalId = current.externalId ?: previous.externalId,
            location = mergeStopLocation(current.location, previous.location),
            plannedTimes = current.plannedTimes ?: previous.plannedTimes,
            estimatedTimes = current.estimatedTimes ?: previous.estimatedTimes
        )
    }

    /**
     * Only the description falls back to the previous value, while lat and lng always come from
     * current, even when they are null.
     */
    private fun mergeStopLocation(
        current: FixedRouteStopLocation?,
        previous: FixedRouteStopLocation?
    ): FixedRouteStopLocation? {
        if (current == null) return previous
        if (previous == null) return current

        return current.copy(
            description = current.description ?: previous.description
        )
    }
}
