package via.rider.features.trip_details.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * An action taken on the trip details, with the rider's stage (proposal, wfr, in_ride).
 */
data class TripActionAnalyticsEvent(
    val action: String,
    val masterStatus: String,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name: String
        get() = "trip_details_action"

    init {
        parameters["action"] = action
        parameters["master_status"] = masterStatus
    }
}
