package via.rider.features.fixed_route_realtime.domain

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import via.rider.background.manager.AppForegroundMonitor
import via.rider.background.manager.NetworkConnectivityObserver
import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingTarget
import via.rider.features.fixed_route_realtime.data.repository.FixedRouteRealTimeRepository
import via.rider.infra.logging.ViaLogger

/**
 * Polling loop for realtime tracking:
 * 1. fetchFull until the first successful fetch, fetchRealtime thereafter
 * 2. Parse next_poll_ts → compute delay
 * 3. delay(calculatedDelay), or the first backoff step when that is not positive
 * 4. Repeat
 *
 * Background behaviour:
 * - Suspends on [AppForegroundMonitor.foreground] between poll cycles so no API
 *   calls are made while backgrounded.
 * - On network errors, observes [NetworkConnectivityObserver] and resumes
 *   when connectivity is restored or the backoff delay elapses, whichever comes first.
 * - On non-network errors, uses the normal exponential backoff delay.
 *
 * Returns a Flow<PollEvent>; polling stops when the collecting coroutine is cancelled.
 */
class FixedRouteRealTimePollingUseCase(
  private val repository: FixedRouteRealTimeRepository,
  private val foregroundBackgroundManager: AppForegroundMonitor,
  private val networkConnectivityObserver: NetworkConnectivityObserver
) {

  fun poll(target: FixedRouteTrackingTarget): Flow<PollEvent> = flow {
    // Once set, this stays true even through later failures, so fetchFull is not repeated after
    // the first success.
    var hasTracked = false
    var consecutiveFailures = 0

    while (currentCoroutineContext().isActive) {
      // ── Foreground Gate ─────────────────────────────────────────────
      // Block here while backgrounded: no API calls fired between
      // poll cycles until the user returns to the foreground.
      awaitForeground()

      try {
        // Gate-check: fetchFull until tracked, fetchRealtime thereafter
        val result = if (!hasTracked)
          repository.fetchFull(target)
        else
          repository.fetchRealtime(target)

        // onFailure rethrows so failed results share the catch path and backoff with thrown
        // exceptions.
        result.fold(
          onSuccess = { tracking ->
            if (!hasTracked) hasTracked = true
            consecutiveFailures = 0

            // Null next_poll_ts → tracking ended
            val nextPollTs = tracking.nextPollTs
            if (nextPollTs == null) {
              emit(PollEvent.TrackingEnded(target.legId))
              // fold is inline, so this returns from the whole flow block: the loop ends and the
              // flow completes right after TrackingEnded.
              return@flow
            }

            emit(PollEvent.Data(tracking))

            // Calculate delay from next_poll_ts (sec) to now (ms)
            val nextPollTsMs = TimeUnit.SECONDS.toMillis(nextPollTs)
            val nowMs = System.currentTimeMillis()
            val calculatedDelay = (nextPollTsMs - nowMs)

            delay(if (calculatedDelay > 0) calculatedDelay else calculateBackoffMillis(1))
          },
          onFailure = { exception ->
            throw exception
          }
        )
      } catch (e: CancellationException) {
        // Rethrown before the generic Exception handler so cancelling the collector stops the loop
        // instead of being counted as a failure and retried.
        throw e
      } catch (exception: Exception) {
        // Reset to 0 on any success, so backoff restarts at 5s after recovery.
        consecutiveFailures++

        logger.warning(
          "Polling failed for legId=${target.legId} (attempt $consecutiveFailures): " +
          "${exception::class.simpleName}: ${exception.message}",
          exception
        )

        // Emit error event
        emit(PollEvent.Error(exception, consecutiveFailures))

        // ── Connectivity-Aware Backoff ───────────────────────────────
        // Network errors: wait until connectivity is restored or the
        // backoff elapses, whichever comes first. Non-network errors:
        // use normal exponential backoff (up to 60s).
        val backoffMs = calculateBackoffMillis(consecutiveFailures)

        if (isNetworkError(exception)) {
          delayOrUntilConnectivityRestored(backoffMs)
        } else {
          delay(backoffMs)
        }
      }
    }
  }

  /**
   * Suspends until the app returns to the foreground.
   */
  private suspend fun awaitForeground() {
    foregroundBackgroundManager.foreground.first { it }
  }

  /**
   * Waits for either:
   * 1. [maxDelayMs] to elapse (normal backoff), or
   * 2. Network connectivity to be restored (whichever comes first).
   */
  private suspend fun delayOrUntilConnectivityRestored(maxDelayMs: Long) {
    // The null result on timeout is ignored; either outcome just resumes the loop.
    withTimeoutOrNull(maxDelayMs) {
      networkConnectivityObserver
        .observeConnectivity()
        .drop(1)
        .first { connected -> connected }
    }
  }

  companion object {
    private val logger = ViaLogger.getLogger(FixedRouteRealTimePollingUseCase::class.java)

    /**
     * Calculates exponential backoff in milliseconds.
     *
     * Formula: min(5000 * 2^min(failures - 1, 4), 60000)
     *
     * | Failure | Delay |
     * |---------|-------|
     * | 1       | 5s    |
     * | 2       | 10s   |
     * | 3       | 20s   |
     * | 4       | 40s   |
     * | 5+      | 60s   |
     */
    fun calculateBackoffMillis(consecutiveFailures: Int): Long {
      val baseDelay = 5000L
      val exponent = (consecutiveFailures - 1).coerceAtMost(4)
      // consecutiveFailures is at least 1 here. For example, 3 failures gives exponent 2, so 5000
      // * 4 = 20000 ms.
      val calculatedDelay = (baseDelay * (1L shl exponent))
      // The cap only matters at exponent 4: 5000 * 16 = 80000 is cut to 60000.
      return calculatedDelay.coerceAtMost(60_000L)
    }

    /**
     * A failure of the connection itself (no route to the server, a dropped or timed-out socket), found on the
     * exception or any of its causes; server answers and mapping errors are not network errors.
     */
    fun isNetworkError(exception: Throwable): Boolean =
      generateSequence(exception) { it.cause }.take(10).any { it is IOException }
  }
}
