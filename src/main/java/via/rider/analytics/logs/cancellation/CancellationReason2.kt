/*
 * A reason usable as a CancellationLogEvent reason, sent as accepted_proposal.
 */
package via.rider.analytics.logs.cancellation

enum class CancellationReason2(override val analyticsName: String) : CancellationLog {
    ACCEPTED_PROPOSAL("accepted_proposal"),
}
