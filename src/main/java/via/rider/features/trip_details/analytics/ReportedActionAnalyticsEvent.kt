package via.rider.features.trip_details.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The first report of a trip-details action in a session.
 */
class ReportedActionAnalyticsEvent(
    action: String,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "trip_details_reported_action"

    init {
        parameters["action"] = action
    }
}
