/*
 * Tracks live vehicle positions for a list of fixed-route legs by running one polling coroutine
 * per leg, merging each poll's trips into a per-leg snapshot and publishing one leg-ordered list
 * of live trips through a StateFlow. startPolling sets up the targets, scope and jobs, and stop
 * clears all state and the repository cache. Each poll result goes through handlePollingState,
 * which merges trips, updates per-trip freshness bookkeeping and calls publishLiveTrips.
 * publishLiveTrips drops legs whose dropoff is at most a minute away before it emits. A
 * once-a-minute loop marks trips with no fresh position as stale and emits stale-minute events,
 * and the polling coroutines and that loop share these plain mutable maps.
 */
package via.rider.features.fixed_route_realtime.domain

import android.os.SystemClock
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import via.rider.features.fixed_route_realtime.data.mapper.FixedRouteRealtimeMapper
import via.rider.features.fixed_route_realtime.data.model.FixedRouteLiveTrip
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingTarget
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrip
import via.rider.features.fixed_route_realtime.data.model.FixedRouteVehicleLocation
import via.rider.features.fixed_route_realtime.data.repository.FixedRouteRealTimeRepository
import via.rider.infra.logging.ViaLogger

/**
 * Central coordinator for real-time fixed route vehicle tracking.
 */
class FixedRouteRealTimeManager(
    private val pollingUseCase: FixedRouteRealTimePollingUseCase,
    private val repository: FixedRouteRealTimeRepository,
    private val fixedRoutesRealTimeDataMapper: FixedRouteRealtimeMapper,
) {

    /**
     * Active targets keyed by legId; entries leave when tracking ends, the leg arrives or its
     * coroutine crashes.
     */
    private val targetsByLegId = mutableMapOf<String, FixedRouteTrackingTarget>()
    /**
     * Latest merged trips per leg; remapSnapshots can carry a snapshot over to a new legId that
     * starts at the same stop.
     */
    private val snapshotsByLegId = mutableMapOf<String, TripsPollSnapshot>()
    private val pollingJobs = mutableMapOf<String, Job>()
    /**
     * Trips of arrived legs: they are filtered out of the published list and make shouldPoll
     * false; cleared on every restart in startPolling.
     */
    private val finishedTripIds = mutableSetOf<String>()
    /**
     * Order of the targets given to startPolling; it supplies legIndex and decides which leg gates
     * publishing.
     */
    private var orderedLegIds: List<String> = emptyList()

    /**
     * These four collections are keyed by trip id; uptime values drive staleness, while server
     * timestamps only decide whether an update is newer.
     */
    private val lastVehicleLocations = mutableMapOf<String, FixedRouteVehicleLocation>()
    private val lastUpdateTimestamps = mutableMapOf<String, Long>()
    private val lastUpdateUptimes = mutableMapOf<String, Long>()
    private val notifiedStaleLegIds = mutableSetOf<String>()

    private var staleCheckJob: Job? = null
    private var scope: CoroutineScope? = null

    /**
     * With one slot of buffer, tryEmit succeeds without suspending; if that slot is full, tryEmit
     * returns false and the event is dropped.
     */
    private val staleMinutesEvents = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val staleMinutes: SharedFlow<Int> = staleMinutesEvents.asSharedFlow()

    /**
     * Rebuilt from orderedLegIds whenever legs are removed, so the remaining targets keep their
     * original order.
     */
    private var _currentTargets: List<FixedRouteTrackingTarget> = emptyList()
    val currentTargets: List<FixedRouteTrackingTarget> get() = _currentTargets

    private val _liveTrips = MutableStateFlow<List<FixedRouteLiveTrip>>(emptyList())
    val liveTrips: StateFlow<List<FixedRouteLiveTrip>> = _liveTrips.asStateFlow()

    companion object {
        private val logger = ViaLogger.getLogger(FixedRouteRealTimeManager::class.java)
    }

    private fun handlePollingState(legId: String, state: PollEvent) {
        when (state) {
            is PollEvent.Data -> {
                // The previous snapshot is merged in so that fields missing from this poll keep
                // their earlier values.
                val existing = snapshotsByLegId[legId]?.trips
                val merged = mergeTrips(existing, state.tracking.trips)
                snapshotsByLegId[legId] = TripsPollSnapshot(merged, state.tracking.nextPollTs)
                updateVehicleLocation(legId, merged, state.tracking.nextPollTs)
                publishLiveTrips()
            }

            is PollEvent.Error -> {
                // The snapshot is kept; republishing still runs arrival pruning and refreshes the
                // stale flags.
                logger.warning("Polling error for legId=${legId.take(20)} (failure ${state.consecutiveFailures}): ${state.error.message}")
                publishLiveTrips()
            }

            is PollEvent.TrackingEnded -> {
                // The flow has already completed, so the job is only dropped from the map and is
                // not cancelled.
                pollingJobs.remove(legId)
                targetsByLegId.remove(legId)
                snapshotsByLegId.remove(legId)
                _currentTargets = orderedLegIds.mapNotNull { targetsByLegId[it] }
                publishLiveTrips()
            }
        }
    }

    /**
     * Compares targets as sets of (fromStopId, trip id set), ignoring legId and order, so the same
     * stops with reordered trip ids count as equal.
     */
    private fun sameTargets(
        new: List<FixedRouteTrackingTarget>,
        old: List<FixedRouteTrackingTarget>,
    ): Boolean {
        if (new.size != old.size) return false
        val newKeys = new.map { it.fromStopId to it.tripIds.toSet() }.toSet()
        val oldKeys = old.map { it.fromStopId to it.tripIds.toSet() }.toSet()
        return newKeys == oldKeys
    }

    /**
     * Returns true for a legId that is no longer a target, false while the leg has no snapshot
     * yet, and otherwise true only if some trip is unfinished.
     */
    private fun shouldPoll(legId: String): Boolean {
        if (!targetsByLegId.containsKey(legId)) return true
        val trips = snapshotsByLegId[legId]?.trips ?: return false
        return trips.isNotEmpty() && trips.any { it.tripId !in finishedTripIds }
    }

    private fun mergeTrips(
        existing: List<FixedRouteTrip>?,
        incoming: List<FixedRouteTrip>,
    ): List<FixedRouteTrip> {
        // Example: existing [A, B] and incoming [B', C] give [A, merge(B', B), C]; trips missing
        // from the poll are kept, existing order is preserved and new trips are appended.
        if (incoming.isEmpty()) return existing ?: emptyList()
        if (existing.isNullOrEmpty()) return incoming
        val incomingMap = incoming.associateBy { it.tripId }
        val merged = existing.map { prev ->
            val curr = incomingMap[prev.tripId]
            if (curr != null) mergeWithPrevious(curr, prev) else prev
        }
        val existingIds = existing.map { it.tripId }.toSet()
        val newTrips = incoming.filter { it.tripId !in existingIds }
        return merged + newTrips
    }

    /**
     * For each new target, moves the snapshot of the old leg that started at the same stop, unless
     * that old legId is still in use. Example: stop S had leg L1, and the new target at S is L2
     * with L1 gone, so L1's snapshot becomes L2's. Snapshots of legs not in the new set are then
     * dropped.
     */
    private fun remapSnapshots(
        previousTargetsByStop: Map<String, String>,
        newTargets: List<FixedRouteTrackingTarget>,
    ) {
        val newLegIds = newTargets.map { it.legId }.toSet()
        newTargets.forEach { target ->
            val previousLegId = previousTargetsByStop[target.fromStopId] ?: return@forEach
            if (previousLegId == target.legId) return@forEach
            if (previousLegId in newLegIds) return@forEach
            snapshotsByLegId.remove(previousLegId)?.let { snapshot ->
                snapshotsByLegId[target.legId] = snapshot
            }
        }
        snapshotsByLegId.keys.retainAll(newLegIds)
    }

    /**
     * A null polyline or one with fewer than two points falls back to the previous one, and a null
     * vehicle location falls back to the previous location.
     */
    private fun mergeWithPrevious(current: FixedRouteTrip, prev: FixedRouteTrip): FixedRouteTrip {
        val oldPolyline = prev.polyline
        val incomingPolyline = current.polyline
        val polyline = when {
            incomingPolyline != null && incomingPolyline.size > 1 -> incomingPolyline
            else -> oldPolyline
        }
        val vehicleLocation = current.vehicleLocation ?: prev.vehicleLocation
        // When nothing had to be filled in, the incoming instance is returned without a copy.
        if (polyline === current.polyline && vehicleLocation === current.vehicleLocation) return current
        return current.copy(polyline = polyline, vehicleLocation = vehicleLocation)
    }

    /**
     * Minutes since the last fresh update on the uptime clock, at least 1; for example, 150_000 ms
     * gives 2, and a trip with no entry gives 1.
     */
    private fun staleMinutesFor(tripId: String): Int {
        val lastTs = lastUpdateUptimes[tripId] ?: return 1
        val elapsedMillis = SystemClock.uptimeMillis() - lastTs
        return TimeUnit.MILLISECONDS.toMinutes(elapsedMillis).coerceAtLeast(1L).toInt()
    }

    /**
     * Needs a scope from startPolling and at least one tracked trip; the loop exits once none
     * remain, and the next fresh update starts it again.
     */
    private fun startStaleCheckIfNeeded() {
        if (staleCheckJob?.isActive == true) return
        val currentScope = scope ?: return
        if (lastUpdateUptimes.isEmpty()) return
        staleCheckJob = currentScope.launch {
            while (isActive) {
                delay(60_000)
                if (lastUpdateUptimes.isEmpty()) break
                checkStaleLegs()
            }
        }
    }

    /**
     * A trip counts as stale after 60 s without a fresh update; notifiedStaleLegIds.add returns
     * false on repeats, so each stale period emits only one event until a fresher update clears
     * the entry.
     */
    private fun checkStaleLegs() {
        val now = SystemClock.uptimeMillis()
        var hasAnyStale = false
        for ((tripId, lastUpdate) in lastUpdateUptimes) {
            val staleMillis = now - lastUpdate
            if (staleMillis >= 60_000) {
                if (notifiedStaleLegIds.add(tripId)) {
                    val staleMinutes = TimeUnit.MILLISECONDS.toMinutes(staleMillis).coerceAtLeast(1L)
                    staleMinutesEvents.tryEmit(staleMinutes.toInt())
                }
                hasAnyStale = true
            }
        }
        // Republishing refreshes isVehicleLocationStale and staleMinutes in the published trips.
        if (hasAnyStale) {
            publishLiveTrips()
        }
    }

    /**
     * Only the target's first trip id is tracked; a trip the mapper says should not be shown loses
     * all of its freshness bookkeeping.
     */
    private fun updateVehicleLocation(
        legId: String,
        trips: List<FixedRouteTrip>,
        nextPollTs: Long?,
    ) {
        val target = targetsByLegId[legId] ?: return
        val tripId = target.tripIds.firstOrNull() ?: return
        val trip = trips.find { it.tripId == tripId } ?: return

        if (!fixedRoutesRealTimeDataMapper.shouldShowTrip(trip, nextPollTs)) {
            lastVehicleLocations.remove(tripId)
            lastUpdateTimestamps.remove(tripId)
            lastUpdateUptimes.remove(tripId)
            notifiedStaleLegIds.remove(tripId)
            return
        }

        val location = trip.vehicleLocation ?: return
        val lastUpdateTs = trip.lastUpdateTs

        val prevTs = lastUpdateTimestamps[tripId]
        val prevLocation = lastVehicleLocations[tripId]

        // With a server timestamp, only a strictly newer one counts as fresh, so repeated polls
        // with the same timestamp still let the trip go stale. Without a timestamp, only a changed
        // location counts as fresh.
        if (lastUpdateTs != null) {
            if (prevTs == null || lastUpdateTs > prevTs) {
                lastVehicleLocations[tripId] = location
                lastUpdateTimestamps[tripId] = lastUpdateTs
                lastUpdateUptimes[tripId] = SystemClock.uptimeMillis()
                notifiedStaleLegIds.remove(tripId)
                startStaleCheckIfNeeded()
            }
        } else {
            if (prevLocation == null || prevLocation != location) {
                lastVehicleLocations[tripId] = location
                lastUpdateUptimes[tripId] = SystemClock.uptimeMillis()
                notifiedStaleLegIds.remove(tripId)
                startStaleCheckIfNeeded()
            }
        }
    }

    /**
     * A leg counts as arrived when its first trip's best dropoff ETA is at most one minute away or
     * already past. toMinutes truncates, so 119 s gives 1 (arrived), 120 s gives 2 (not arrived),
     * and a negative gap gives a negative value (arrived).
     */
    private fun removeArrivedLegs() {
        val nowEpochSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

        val arrivedTargets = targetsByLegId.values.filter { target ->
            val tripId = target.tripIds.firstOrNull() ?: return@filter false
            val trip = snapshotsByLegId[target.legId]?.trips
                ?.find { it.tripId == tripId } ?: return@filter false

            val dropoffEta = trip.bestDropoffEtaEpochSeconds() ?: return@filter false
            val minutesUntil = TimeUnit.SECONDS.toMinutes(dropoffEta - nowEpochSeconds)
            minutesUntil <= 1L
        }

        // Marking the trips finished keeps them out of the published list, and the leg's job is
        // cancelled so it stops polling.
        arrivedTargets.forEach { target ->
            finishedTripIds.addAll(target.tripIds)
            lastVehicleLocations.keys.removeAll(target.tripIds.toSet())
            lastUpdateTimestamps.keys.removeAll(target.tripIds.toSet())
            lastUpdateUptimes.keys.removeAll(target.tripIds.toSet())
            notifiedStaleLegIds.removeAll(target.tripIds.toSet())
            pollingJobs.remove(target.legId)?.cancel()
            targetsByLegId.remove(target.legId)
            snapshotsByLegId.remove(target.legId)
        }

        if (arrivedTargets.isNotEmpty()) {
            _currentTargets = orderedLegIds.mapNotNull { targetsByLegId[it] }
        }
    }

    /**
     * Returns STOPPED for an empty list and UNCHANGED for equal or equivalent targets. Any other
     * change cancels every job and restarts all legs, unchanged ones included.
     */
    fun startPolling(
        scope: CoroutineScope,
        targets: List<FixedRouteTrackingTarget>,
    ): PollingStartResult {
        if (targets.isEmpty()) {
            stop()
            return PollingStartResult.STOPPED
        }

        if (targets == _currentTargets) return PollingStartResult.UNCHANGED
        // The equivalence check only applies while some target is still active, so once every leg
        // has ended, the same targets start polling again.
        if (targetsByLegId.isNotEmpty() && sameTargets(targets, _currentTargets)) return PollingStartResult.UNCHANGED

        pollingJobs.values.forEach { it.cancel() }
        pollingJobs.clear()

        // Built before the clear, mapping fromStopId to the old legId for remapSnapshots; if two
        // old targets share a stop, the later one wins.
        val previousLegIds = targetsByLegId.values.associateBy(
            { it.fromStopId },
            { it.legId },
        )

        targetsByLegId.clear()
        finishedTripIds.clear()
        remapSnapshots(previousLegIds, targets)
        orderedLegIds = targets.map { it.legId }

        targets.forEach { target ->
            targetsByLegId[target.legId] = target
            pollingJobs[target.legId] = scope.launch {
                try {
                    pollingUseCase.poll(target).collect { state ->
                        // A failure while handling one state is logged so this leg keeps polling.
                        try {
                            handlePollingState(target.legId, state)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            logger.error("handlePollingState threw for legId=${target.legId.take(20)}", e)
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A crash outside the per-state handler ends this leg's polling; the leg is
                    // removed from the jobs and targets.
                    logger.error("Polling coroutine crashed for legId=${target.legId.take(20)}", e)
                    pollingJobs.remove(target.legId)
                    targetsByLegId.remove(target.legId)
                    publishLiveTrips()
                }
            }
        }

        _currentTargets = targets
        // The scope is stored so startStaleCheckIfNeeded can launch the stale loop, which this
        // call attempts at once.
        this.scope = scope
        startStaleCheckIfNeeded()
        return PollingStartResult.STARTED
    }

    private fun publishLiveTrips() {
        // The previous value stays until the first leg has a snapshot with an unfinished trip, or
        // is no longer a target.
        val firstLegId = orderedLegIds.firstOrNull() ?: return
        if (!shouldPoll(firstLegId)) return
        removeArrivedLegs()

        // legIndex comes from the position in orderedLegIds, so indexes stay the same after
        // earlier legs are removed.
        val liveTrips = orderedLegIds
            .mapIndexed { legIndex, legId -> legIndex to legId }
            .filter { (_, legId) -> snapshotsByLegId.contains(legId) }
            .flatMap { (legIndex, legId) ->
                val snapshot = snapshotsByLegId[legId]!!
                snapshot.trips
                    .filter { it.tripId !in finishedTripIds }
                    .map { trip ->
                        val isStale = trip.tripId in notifiedStaleLegIds
                        FixedRouteLiveTrip(
                            trip = trip,
                            nextPollTs = snapshot.nextPollTs,
                            legIndex = legIndex,
                            isVehicleLocationStale = isStale,
                            staleMinutes = if (isStale) staleMinutesFor(trip.tripId) else 0,
                        )
                    }
            }

        _liveTrips.value = liveTrips
    }

    /**
     * Cancels all jobs and clears every collection, then emits an empty list; subscribers to the
     * flows remain attached.
     */
    fun stop() {
        pollingJobs.values.forEach { it.cancel() }
        pollingJobs.clear()
        staleCheckJob?.cancel()
        staleCheckJob = null
        scope = null
        targetsByLegId.clear()
        snapshotsByLegId.clear()
        finishedTripIds.clear()
        lastVehicleLocations.clear()
        lastUpdateTimestamps.clear()
        lastUpdateUptimes.clear()
        notifiedStaleLegIds.clear()
        orderedLegIds = emptyList()
        _currentTargets = emptyList()
        repository.clearCache()
        _liveTrips.value = emptyList()
    }
}
