/*
 * Records a cancel_prescheduled_ride_confirmation event under OPERATIONAL consent for Mixpanel and
 * Braze. It sends the request, proposal, series and ride identifiers, plus the reason and the
 * cancel type.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The rider confirmed cancelling a prescheduled ride, or a series of them ([cancelType]).
 */
class CancelPrescheduledRideConfirmationAnalyticsEvent(
    source: String?,
    requestId: String?,
    proposalId: String?,
    seriesId: Long?,
    prescheduledRideId: Long?,
    cancellationReason: String?,
    cancelType: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "cancel_prescheduled_ride_confirmation"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["request_id"] = stringOrNull(requestId)
        parameters["proposal_id"] = stringOrNull(proposalId)
        // The two Long identifiers skip stringOrNull. A null one is sent as the text "null",
        // because toString() on a nullable Long gives that.
        parameters["series_id"] = seriesId.toString()
        parameters["prescheduled_ride_id"] = prescheduledRideId.toString()
        parameters["cancellation_reason"] = stringOrNull(cancellationReason)
        parameters["cancel_type"] = stringOrNull(cancelType)
    }
}
