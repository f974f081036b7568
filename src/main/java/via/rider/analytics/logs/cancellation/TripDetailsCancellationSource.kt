package via.rider.analytics.logs.cancellation

/**
 * Cancellation from the trip details screen.
 */
object TripDetailsCancellationSource : CancellationLog {
    override val analyticsName = "trip_details"
}
