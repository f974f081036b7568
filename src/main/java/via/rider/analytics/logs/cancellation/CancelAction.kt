/*
 * Maps each cancellation action to the text that CancellationLogEvent sends as cancel_action.
 */
package via.rider.analytics.logs.cancellation

enum class CancelAction(val analyticsName: String) {
    CANCEL_RIDE("cancel_ride"),
}
