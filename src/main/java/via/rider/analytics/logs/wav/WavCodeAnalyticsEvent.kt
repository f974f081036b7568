/*
 * Records the "wav_code" analytics event with two flags: whether the session is part of signup,
 * and whether the signup was triggered by email.
 */
package via.rider.analytics.logs.wav

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class WavCodeAnalyticsEvent(
    isFireSessionPartOfSignup: Boolean,
    emailTriggeredSignUp: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "wav_code"

    init {
        parameters["is_part_of_signup"] = isFireSessionPartOfSignup.toString()
        parameters["email_triggered_sign_up"] = emailTriggeredSignUp.toString()
    }
}
