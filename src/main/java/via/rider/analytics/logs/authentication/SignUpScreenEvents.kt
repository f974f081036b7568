/*
 * Two sign-up screen events under ANALYTICS consent: the proceed click and the screen impression,
 * each copying its optional strings through stringOrNull.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The rider pressed proceed on the sign-up screen.
 */
class SignUpProceedAnalyticsEvent(
    source: String?,
    entryPoint: LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sign_up_proceed_click"

    init {
        parameters["source"] = stringOrNull(source)
        // The entry point is sent by its value text, e.g. SignUp as "sign_up"; unlike the login
        // screen impression, a null entry point is not replaced by "N/A" here.
        parameters["entry_point"] = stringOrNull(entryPoint?.value)
    }
}

/**
 * The sign-up screen was shown.
 */
class SignUpScreenImpressionAnalyticsEvent(
    source: String?,
    loginType: String?,
    channel: String?,
    isAuth: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "sign_up_screen_impression"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["login_type"] = stringOrNull(loginType)
        parameters["channel"] = stringOrNull(channel)
        parameters["is_jwt_authenticated"] = isAuth.toString()
    }
}
