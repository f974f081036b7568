/*
 * The "sign_up_type" event, whose single optional parameter uses the event's name as its key,
 * under OPERATIONAL consent.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class SignUpTypeAnalyticsEvent(
    signUpType: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "sign_up_type"

    init {
        parameters["sign_up_type"] = stringOrNull(signUpType)
    }
}
