package via.rider.features.fixed_route_realtime.domain

import via.rider.features.fixed_route_realtime.data.model.FixedRouteTrackingResult

/**
 * Events emitted by FixedRouteRealTimePollingUseCase.
 */
sealed interface PollEvent {
  /**
   * Emitted when a poll succeeds and returns tracking data.
   */
  data class Data(val tracking: FixedRouteTrackingResult) : PollEvent

  /**
   * Emitted when a poll fails.
   * Carries the number of consecutive failures so far.
   */
  data class Error(
    val error: Throwable,
    val consecutiveFailures: Int
  ) : PollEvent

  /**
   * Emitted when ride reaches terminal state (null next_poll_ts).
   * Polling loop exits after this event.
   */
  data class TrackingEnded(val legId: String) : PollEvent
}
