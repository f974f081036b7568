/*
 * Sends "sign_up_error" with the throwable's message, else its toString(), else the text "null"
 * when no throwable is given.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class SignUpErrorAnalyticsEvent(
    error: Throwable?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "sign_up_error"

    init {
        parameters["error"] = error?.message ?: error?.toString() ?: "null"
    }
}
