package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The login screen was shown, in [flowType], opened from [entryPoint].
 */
open class LoginScreenImpressionAnalyticsEvent(
    flowType: String?,
    entryPoint: LoginScreenEntryPoint?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "login_screen_impression"

    init {
        parameters["flow_type"] = stringOrNull(flowType)
        parameters["entry_point"] = (entryPoint ?: LoginScreenEntryPoint.Unavailable).value
    }

    /**
     * The screen the login screen was opened from; passed between activities as an extra.
     */
    enum class LoginScreenEntryPoint(val value: String) {
        WelcomeScreen("welcome_screen"),
        LoginScreen("login_screen"),
        SignUp("sign_up"),
        PhoneNumberScreen("phone_number_screen"),
        SmsVerification("sms_verification"),
        ForgotPassword("forgot_password"),
        Unavailable("N/A"),
    }
}
