/*
 * Fetches fixed-route tracking data from the API and turns each response into a tracking result
 * through the mapper, returning it as a Result. Both fetches share two in-memory maps: polylines
 * keyed by trip id, and the latest trips response keyed by leg id. A full fetch fills both maps. A
 * realtime fetch merges into the stored response for its leg and falls back on a cached polyline,
 * so it has something to build on only after fetchFull has run for that leg.
 */
package via.rider.features.fixed_route_realtime.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import via.rider.features.fixed_route_realtime.analytics.FixedRouteErrorTracker
import via.rider.features.fixed_route_realtime.data.api.FixedRouteRealTimeApi
import via.rider.features.fixed_route_realtime.data.mapper.FixedRouteRealtimeMapper
import via.rider.features.fixed_route_realtime.data.model.CachedStaticData
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingResult
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingTarget
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTripsResponse
import via.rider.infra.logging.ViaLogger
import kotlin.coroutines.cancellation.CancellationException

@StabilityInferred(parameters = 0)
class FixedRouteRealTimeRepository(
    private val api: FixedRouteRealTimeApi,
    private val mapper: FixedRouteRealtimeMapper,
    private val errorAnalyticsTracker: FixedRouteErrorTracker
) {

    companion object {
        private val logger = ViaLogger.getLogger(FixedRouteRealTimeRepository::class.java)
    }

    /**
     * Written only by fetchFull, with one entry per trip id. A later full fetch overwrites entries
     * for the same trip and keeps all others.
     */
    private val tripPolylines = LinkedHashMap<String, CachedStaticData>()
    /**
     * Holds the latest response for each leg, replaced on every full fetch and on every realtime
     * merge.
     */
    private val lastTripsResponses = LinkedHashMap<String, FixedRouteTripsResponse>()

    fun clearCache() {
        tripPolylines.clear()
        lastTripsResponses.clear()
    }

    suspend fun fetchFull(target: FixedRouteTrackingTarget): Result<FixedRouteTrackingResult> {
        return runCatching {
            val response = api.refreshFixedRoute(
                from = target.fromStopId,
                time = target.queryDepartureTime,
                refreshOption = "full",
                to = target.toStopId,
                limitTrips = 5,
                routeIds = target.routeIds,
                tripIds = target.tripIds
            )

            // Stored so a later realtime call for this leg merges against this full response.
            lastTripsResponses[target.legId] = response

            for (trip in response.trips) {
                tripPolylines[trip.tripId] = CachedStaticData(trip.polyline)
            }

            mapper.buildSnapshot(response)
        }.onFailure {
            // runCatching also catches coroutine cancellation, so it is rethrown here to let it
            // propagate instead of being logged and tracked as a fetch failure.
            if (it is CancellationException) throw it
            logger.error("fetchFull failed for legId=${target.legId}", it)
            errorAnalyticsTracker.trackFullFetchFailure(it)
        }
    }

    suspend fun fetchRealtime(target: FixedRouteTrackingTarget): Result<FixedRouteTrackingResult> {
        return runCatching {
            val response = api.refreshFixedRoute(
                from = target.fromStopId,
                time = target.queryDepartureTime,
                refreshOption = "realtime",
                to = target.toStopId,
                routeIds = target.routeIds,
                tripIds = target.tripIds
            )

            // Null if nothing has been stored for this leg yet or the cache was cleared.
            val previous = lastTripsResponses[target.legId]
            val merged = mapper.mergeResponses(response, previous)
            lastTripsResponses[target.legId] = merged

            val tracking = mapper.buildSnapshot(merged)
            // Only the first trip selects the cached polyline. With no trips, tripId is null and
            // there is no fallback.
            val tripId = tracking.trips.firstOrNull()?.tripId
            val cached = tripId?.let { tripPolylines[it] }

            // Fall back to the polyline cached by the full fetch when the snapshot has none
            tracking.copy(
                routePolyline = tracking.routePolyline ?: cached?.polyline
            )
        }.onSuccess {
            // Runs only when the whole block succeeded.
            errorAnalyticsTracker.trackRealtimeFetchSuccess()
        }.onFailure {
            if (it is CancellationException) throw it
            logger.error("fetchRealtime failed for legId=${target.legId}", it)
            errorAnalyticsTracker.trackRealtimeFetchFailure(it)
        }
    }

}
