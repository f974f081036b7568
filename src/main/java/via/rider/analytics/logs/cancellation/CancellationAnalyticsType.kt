/*
 * Pairs each cancellation-flow analytics type with the event name it reports.
 */
package via.rider.analytics.logs.cancellation

enum class CancellationAnalyticsType(val eventName: String) {
    BACK("back"),
    CANCEL_AFTER_REASON_SELECTION("cancel_after_reason_selection"),
}
