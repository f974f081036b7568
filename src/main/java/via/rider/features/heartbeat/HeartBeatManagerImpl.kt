/*
 * Runs a heartbeat polling loop whose interval depends on login, foreground state, pending
 * ride-state changes and pickup proximity, and merges each server response back into the heartbeat
 * info repository. Offers, account, foreground and repository-derived flags are combined into a
 * HeartBeatPollingSetup, and flatMapLatest restarts a delay loop for every new setup. Requests
 * from that loop are skipped when equal to the last one, sent through the API, and successful
 * responses are recorded in responseState and passed through responseFlow to a second collector
 * that updates the repository, which in turn can change the setup. Nothing runs until init
 * launches both coroutines on Dispatchers.Default.
 */
package via.rider.features.heartbeat

import android.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import via.rider.account.data_manager.AccountManager
import via.rider.features.heartbeat.mapper.HeartBeatInfoMapper
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.heartbeat.network.HeartBeatApi
import via.rider.background.manager.AppForegroundMonitor
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.request.body.HeartBeatRequest
import via.rider.frontend.response.HeartBeatResponse
import via.rider.infra.logging.ViaLogger
import via.rider.util.BatteryUtils
import via.rider.util.ViaLocationProvider
import via.rider.util.toLocationObservations

class HeartBeatManagerImpl(
    private val accountManager: AccountManager,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val foregroundBackgroundManager: AppForegroundMonitor,
    private val locationProvider: ViaLocationProvider,
    private val heartbeatResponseMapper: HeartBeatInfoMapper,
    private val heartBeatApi: HeartBeatApi,
) : HeartBeatManager {

    /**
     * Delay of the most recently scheduled wait, returned by getSampleDelay; stays 0 until the
     * loop has scheduled once.
     */
    private var sampleDelay: Long = 0
    /**
     * Wall-clock time in ms at which the currently scheduled request is due; computeInitialDelay
     * uses it so that restarting the loop never pushes a pending request later.
     */
    private var nextAllowedRequestTime: Long = 0
    /**
     * Last request handed to the API; a new request that compares equal to it is not sent.
     */
    private var lastRequest: HeartBeatRequest? = null

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * No replay and no buffer, so an offer emitted before init subscribes is lost, and afterwards
     * emit suspends until the pipeline takes the offer.
     */
    private val requestFlow = MutableSharedFlow<HeartBeatRequestOffer>()
    /**
     * The single slot with DROP_OLDEST means emit never suspends the sending pipeline; if the
     * repository merger lags, only the newest unmerged response is kept.
     */
    private val responseFlow =
            MutableSharedFlow<HeartBeatResponse>(
                    replay = 0,
                    extraBufferCapacity = 1,
                    onBufferOverflow = BufferOverflow.DROP_OLDEST
            )

    /**
     * Holds the latest and previous responses that isRideStatusTransition compares.
     */
    private var responseState = ResponseState()

    companion object {
        private val logger = ViaLogger.getLogger(HeartBeatManagerImpl::class.java)
    }

    private suspend fun initReactiveHeartbeatMechanism() {
        // Shared by the onEach lambdas below and read once per setup in flatMapLatest; a true
        // value makes the restarted loop send immediately.
        var isHighPriorityRequest = false

        // distinctUntilChanged keeps repository updates that do not change these flags from
        // restarting the loop; closeness to pickup is only recomputed when the repository emits.
        val heartbeatInfoStream: Flow<PollingState> =
                heartbeatInfoRepository
                        .heartbeatInfoFlow
                        .map { computePollingFlags(it) }
                        .distinctUntilChanged()

        val pendingRideStateFlags =
                heartbeatInfoRepository
                        .heartbeatInfoFlow
                        .map { it.isPendingRideStateChange }
                        .distinctUntilChanged()
                        .onEach { if (it) isHighPriorityRequest = true }

        val foregroundFlags =
                foregroundBackgroundManager
                        .foreground
                        .onEach { if (it) isHighPriorityRequest = true }

        val offerStream = requestFlow
                .onEach { isHighPriorityRequest = it.isHighPriorityRequest }
                .onStart { emit(HeartBeatRequestOffer(null, false)) }

        // combine emits nothing until every source has emitted at least once, then emits on any
        // change.
        val heartBeatSetups: Flow<HeartBeatPollingSetup> =
                combine(
                        offerStream,
                        accountManager.accountFlow
                                .map { it.value != null },
                        foregroundFlags,
                        heartbeatInfoStream,
                        pendingRideStateFlags,
                        ::HeartBeatPollingSetup
                )

        // a new setup restarts the polling loop; the priority flag is consumed once
        val heartBeatStream = heartBeatSetups.flatMapLatest { heartBeatPollingSetup ->
            val highPriority = isHighPriorityRequest
            // Cleared here so later setups triggered by other sources use normal timing.
            isHighPriorityRequest = false
            replayHeartBeatRequest(heartBeatPollingSetup, highPriority)
        }

        heartBeatStream
                .filter { heartBeatRequest -> heartBeatRequest != lastRequest }
                .collect { heartBeatRequest ->
                    lastRequest = heartBeatRequest
                    // Failures are already logged and are dropped here; the loop keeps running and
                    // the next tick retries.
                    sendHeartBeatRequest(heartBeatRequest).onSuccess { response ->
                        responseState.update(response)
                        // responseState is updated before the response is emitted, so the
                        // transition check already sees it when the repository is updated.
                        responseFlow.emit(response)
                    }
                }
    }

    private fun applyHeartbeatResponse(heartBeatResponse: HeartBeatResponse) {
        heartbeatInfoRepository.updateHeartbeatInfo { currentHeartbeatInfo ->
            mergeHeartbeatResponse(heartBeatResponse, currentHeartbeatInfo)
        }
    }

    private fun mergeHeartbeatResponse(
            heartBeatResponse: HeartBeatResponse,
            currentHeartbeatInfo: HeartbeatInfo
    ): HeartbeatInfo {
        // The mapper combines the response with the current info, then the ride status snapshot
        // rule is applied to the result.
        val heartbeatInfo = heartbeatResponseMapper
                .toHeartBeatInfo(heartBeatResponse, currentHeartbeatInfo)
                .let(::withUpdatedRideState)

        logger.debug(
                "new heartbeat info:\n" +
                        "$heartbeatInfo"
        )

        return heartbeatInfo
    }

    private fun replayHeartBeatRequest(
            heartBeatPollingSetup: HeartBeatPollingSetup,
            isHighPriorityRequest: Boolean
    ): Flow<HeartBeatRequest> = flow {
        // A null delay ends this inner flow; polling stays stopped until a new setup arrives.
        val defaultDelay = computePollingDelay(heartBeatPollingSetup)
        if (defaultDelay == null) {
            logger.info("stop heartbeat sample")
            return@flow
        }

        val offer = heartBeatPollingSetup.offer
        // Example: default 10000 with the previous request due in 4000 ms gives an initial delay
        // of 4000.
        val initialDelay = computeInitialDelay(isHighPriorityRequest, defaultDelay)

        logger.info(
                "reset heartbeat sample. initial delay: $initialDelay default delay: $defaultDelay"
        )

        // Timing fields are written before suspending so getSampleDelay and computeInitialDelay
        // reflect the wait in progress.
        val sendHeartbeatAfterDelay: suspend (Long, Boolean) -> Unit = { delayMs, isInitial ->
            nextAllowedRequestTime = System.currentTimeMillis() + delayMs
            sampleDelay = delayMs
            delay(delayMs)
            emit(buildHeartBeatRequest(offer, isInitial, heartBeatPollingSetup))
        }

        // Only this first emission is marked initial, so the offer's proposalId rides on one
        // request per setup.
        sendHeartbeatAfterDelay(initialDelay, true)

        // Ends only when flatMapLatest cancels this flow for a newer setup.
        while (true) {
            sendHeartbeatAfterDelay(defaultDelay, false)
        }
    }

    /**
     * Checks run in priority order: logged out or in background stops polling, a pending
     * ride-state change or closeness to pickup polls every 3 s, an active ride every 10 s, and
     * otherwise every 30 s.
     */
    private fun computePollingDelay(heartBeatPollingSetup: HeartBeatPollingSetup): Long? {
        if (!heartBeatPollingSetup.isUserLoggedIn) {
            return null
        }
        if (!heartBeatPollingSetup.isAppInForeground) {
            return null
        }
        if (heartBeatPollingSetup.isPendingRideStateChange) {
            return 3000L
        }
        if (heartBeatPollingSetup.pollingState.isCloseToPickup) {
            return 3000L
        }
        if (heartBeatPollingSetup.pollingState.hasActiveRide) {
            return 10000L
        }
        if (heartBeatPollingSetup.isAppInForeground) {
            return 30000L
        }
        return null
    }

    // waits no longer than until the previously scheduled request
    private fun computeInitialDelay(
            isHighPriorityRequest: Boolean,
            requestedDelay: Long
    ): Long {
        if (isHighPriorityRequest) {
            return 0L
        }
        // Example: requested 30000 with the old deadline 5000 ms away gives 5000; a deadline
        // already past gives a negative value, clamped to 0.
        return minOf(requestedDelay, nextAllowedRequestTime - System.currentTimeMillis())
                .coerceAtLeast(0L)
    }

    // drops the stored ride status snapshot once the status moved on or it is older than a minute
    private fun withUpdatedRideState(heartbeatInfo: HeartbeatInfo): HeartbeatInfo {
        // Example: with a snapshot 61 s old, or whose statuses differ from the current ones,
        // fastHeartbeatUntilRideStatusChangeInfo is set to null; without a snapshot the info is
        // returned as is.
        val hasSnapshot = heartbeatInfo.rideStatusSnapshot != null
        val isRideStatusChanged =
                heartbeatInfo.rideStatusSnapshot?.rideStatus != heartbeatInfo.rideStatus ||
                        heartbeatInfo.rideStatusSnapshot?.interModalRideStatus !=
                        heartbeatInfo.interModalData?.rideStatus
        val isSnapshotExpired = heartbeatInfo.rideStatusSnapshot?.let {
            System.currentTimeMillis() - it.timestamp >= 60000L
        } ?: true

        if (hasSnapshot && (isRideStatusChanged || isSnapshotExpired)) {
            return heartbeatInfo.copy(fastHeartbeatUntilRideStatusChangeInfo = null)
        }
        return heartbeatInfo
    }

    private suspend fun sendHeartBeatRequest(
            heartBeatRequest: HeartBeatRequest
    ): Result<HeartBeatResponse> {
        return try {
            val response = heartBeatApi.sendHeartBeatRequest(heartBeatRequest)
            Result.success(response)
        } catch (error: Throwable) {
            // Wraps every thrown error in a failed Result so the collector in the pipeline is not
            // ended by a network error.
            logger.warning("heartBeat Request failed: $heartBeatRequest; error: $error")
            Result.failure(error)
        }
    }

    private fun computePollingFlags(info: HeartbeatInfo): PollingState {
        val isHasRideId = info.hasRideId
        // The internal ETA is preferred over pickupEtaTime and used only while the ride is
        // ACCEPTED; the value is read as epoch seconds and turned into ms remaining from now.
        val delayUntilRide = (info.pickupInternalEta ?: info.pickupEtaTime)
                ?.takeIf { info.rideStatus == RideStatus.ACCEPTED }
                ?.let { TimeUnit.SECONDS.toMillis(it.toLong()) - System.currentTimeMillis() }

        val closeDelay = delayUntilRide?.let {
            // Example: an ETA 30 s away gives 30000, which counts as close; a passed ETA gives a
            // negative value, which does not.
            it in 0L..40000L
        } ?: false

        return PollingState(isHasRideId, closeDelay)
    }

    private suspend fun buildHeartBeatRequest(
            offer: HeartBeatRequestOffer,
            initialRequest: Boolean,
            heartBeatPollingSetup: HeartBeatPollingSetup
    ): HeartBeatRequest {
        val location = if (heartBeatPollingSetup.isAppInForeground) {
            // Without a current location, a blank Location built with an empty provider is sent.
            locationProvider.getCurrentLocation() ?: Location("")
        } else {
            Location("")
        }
        return HeartBeatRequest(
                locationObservations = location.toLocationObservations(),
                proposalId = offer.proposalId.takeIf { initialRequest },
                batteryLevel = BatteryUtils.getBatteryLevel(),
                isActivelySearching = heartBeatPollingSetup.isAppInForeground
        )
    }

    /**
     * Public entry point; the offer restarts the polling loop through the combined setup, and a
     * high-priority offer sends without waiting.
     */
    override suspend fun sendHeartBeatRequest(proposalId: Long?, isHighPriorityRequest: Boolean) {
        logger.info(
                "sendHeartBeatRequest(); proposalId: $proposalId; " +
                        "isHighPriorityRequest: $isHighPriorityRequest"
        )

        val offer = HeartBeatRequestOffer(proposalId, isHighPriorityRequest)
        requestFlow.emit(offer)
    }

    override fun getSampleDelay() = sampleDelay

    /**
     * Compares pendingRideStatus of the previous and latest responses. Example: enter ACCEPTED
     * with exit null is true when the previous status was ACCEPTED and the latest differs; exit
     * only is true when the latest equals exit and the previous did not; both need an exact enter
     * to exit step.
     */
    override fun isRideStatusTransition(enter: RideStatus?, exit: RideStatus?): Boolean {
        val newPendingStatus = responseState.getResponse()?.pendingRideStatus

        val lastPendingStatus = responseState.getPreviousResponse()?.pendingRideStatus

        return when {
            enter != null && exit == null -> {
                lastPendingStatus == enter && newPendingStatus != lastPendingStatus
            }

            enter == null && exit != null -> {
                lastPendingStatus != exit && newPendingStatus == exit
            }

            enter != null && exit != null -> {
                lastPendingStatus == enter && newPendingStatus == exit
            }

            else -> false
        }
    }

    override fun init() {
        logger.info("init")
        // Runs the request pipeline; it suspends in collect for the lifetime of scope.
        scope.launch { initReactiveHeartbeatMechanism() }

        scope.launch {
            // Repository merging runs in its own coroutine so that updating stored info does not
            // block sending.
            responseFlow.collect { response ->
                applyHeartbeatResponse(response)
            }
        }
    }
}
