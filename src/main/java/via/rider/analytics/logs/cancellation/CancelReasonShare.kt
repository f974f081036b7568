package via.rider.analytics.logs.cancellation

/**
 * Cancellations from a shared or upcoming ride; the class itself stands for [DEFAULT].
 */
enum class CancelReasonShare(override val analyticsName: String) : CancellationLog {
    DEFAULT("share");

    companion object : CancellationLog by DEFAULT
}
