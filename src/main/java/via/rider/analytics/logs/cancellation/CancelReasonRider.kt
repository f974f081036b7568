package via.rider.analytics.logs.cancellation

/**
 * Cancellations the rider started; the class itself stands for a plain rider cancellation.
 */
enum class CancelReasonRider(override val analyticsName: String) : CancellationLog {
    RIDER("rider"),
    EDIT_RIDE_IN_WFR("edit_ride_in_wfr");

    companion object : CancellationLog by RIDER
}
