package via.rider.analytics.logs.cancellation

/**
 * Where or why a cancellation happened, as reported to analytics.
 */
interface CancellationLog {
    val analyticsName: String
}
