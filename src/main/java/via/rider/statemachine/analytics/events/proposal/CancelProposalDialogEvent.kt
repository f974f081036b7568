package via.rider.statemachine.analytics.events.proposal

import via.analytics.events.AnalyticsEvent

/**
 * The proposal cancelled dialog was shown.
 */
class CancelProposalDialogEvent : AnalyticsEvent() {
    override val name: String = "proposal_cancelled_dialog_shown"
}
