package via.rider.statemachine.analytics.events.proposal

import via.analytics.events.AnalyticsEvent
import via.rider.analytics.UserEngagementTracking

/**
 * The rider asked to cancel the proposal: the cancel proposal dialog opens.
 */
class ProposalAnalyticsEvent : AnalyticsEvent() {
    override val name: String = "cancel_proposal_clicked"

    fun send() = UserEngagementTracking.trackEvent(this)
}
