package via.rider.features.cancellation

/** Which cancellation reasons apply: those shown before the ride is live, or once it is. */
enum class CancelReasonType {
    FutureRide,
    LiveRide,
}
