/*
 * The "go_to_login_click" event, with the optional source passed through stringOrNull, under
 * ANALYTICS consent.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class GoToLoginAnalyticsEvent(
    source: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "go_to_login_click"

    init {
        parameters["source"] = stringOrNull(source)
    }
}
