/*
 * Records the recurring-ride toggle as a "recurring_ride_toggled" analytics-consent event with a
 * single method parameter.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class RecurringRideToggledEvent(
    method: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "recurring_ride_toggled"

    init {
        parameters["method"] = stringOrNull(method)
    }
}
