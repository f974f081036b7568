/*
 * Four phone verification events: a code sent, an action on the code screen, the verification
 * result and the one-time-password check. Each copies its constructor arguments into parameters in
 * its init block. Enum arguments, the verification type and flow, are sent by their constant
 * names, so renaming a constant changes the reported value. VerificationCodeActionEvent uses
 * ANALYTICS consent and the other three use OPERATIONAL.
 */
package via.rider.analytics.logs.authentication

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.entity.verification.VerificationType
import via.rider.model.PhoneVerificationFlow
import via.sdk.consentmanager.ConsentType

/**
 * A verification code was sent by SMS or call; [isResend] when the rider asked for another one.
 */
class SmsVerificationSentEvent(
    isResend: Boolean,
    verificationType: VerificationType?,
    verificationFlow: PhoneVerificationFlow?,
    source: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "sms_verification_sent"

    init {
        // Booleans are sent as the text "true" or "false".
        parameters["is_resend"] = isResend.toString()
        // A null type or flow gives null to stringOrNull; otherwise the enum constant's name is
        // sent.
        parameters["verification_type"] = stringOrNull(verificationType?.name)
        parameters["verification_flow"] = stringOrNull(verificationFlow?.name)
        parameters["source"] = stringOrNull(source)
    }
}

/**
 * An action on the verification code screen.
 */
class VerificationCodeActionEvent(
    action: String?,
    verificationFlow: PhoneVerificationFlow?,
    source: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "verification_code_action"

    init {
        parameters["action"] = stringOrNull(action)
        parameters["verification_flow"] = stringOrNull(verificationFlow?.name)
        parameters["source"] = stringOrNull(source)
    }
}

/**
 * The result of a phone verification.
 */
class PhoneVerificationResultEvent(
    verificationFlow: PhoneVerificationFlow?,
    source: String?,
    isSuccess: Boolean,
    isPasswordLoginHidden: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "phone_verification_result"

    init {
        parameters["verification_flow"] = stringOrNull(verificationFlow?.name)
        parameters["source"] = stringOrNull(source)
        // Only two results exist: "success" when isSuccess is true, otherwise "fail".
        parameters["result"] = if (isSuccess) "success" else "fail"
        parameters["is_password_login_hidden"] = isPasswordLoginHidden.toString()
    }
}

/**
 * A one-time-password check; [shouldTrack] is true for a rider who already had an account. The code
 * itself is never sent, only its length.
 */
class OtpVerificationAnalyticsEvent(
    isSuccessful: Boolean,
    triggeredByRider: Boolean,
    verificationFlow: PhoneVerificationFlow?,
    enteredCode: String?,
    loginType: String?,
    verificationType: VerificationType?,
    shouldTrack: Boolean,
    isUserAuthenticated: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "otp_verification"

    init {
        // Same two result texts as PhoneVerificationResultEvent, "success" or "fail".
        parameters["result"] = if (isSuccessful) "success" else "fail"
        parameters["triggered_by_rider"] = triggeredByRider.toString()
        parameters["verification_flow"] = stringOrNull(verificationFlow?.name)
        // A null code counts as length 0: "123456" gives "6" and null gives "0".
        parameters["code_length"] = (enteredCode?.length ?: 0).toString()
        parameters["login_type"] = stringOrNull(loginType)
        parameters["verification_type"] = stringOrNull(verificationType?.name)
        // Sent under the key is_existing_rider, not under the argument's name.
        parameters["is_existing_rider"] = shouldTrack.toString()
        parameters["is_authenticated"] = isUserAuthenticated.toString()
    }
}
