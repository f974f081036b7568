/*
 * Reasons usable as a CancellationLogEvent reason, each with its sent text.
 */
package via.rider.analytics.logs.cancellation

enum class CancellationLogReason(override val analyticsName: String) : CancellationLog {
    IM_LATE("im_late"),
    USER_WILL_BE_LATE("user_will_be_late"),
}
