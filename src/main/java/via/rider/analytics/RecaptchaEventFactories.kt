/*
 * Builds the success events of the two recaptcha steps: each factory object fixes the step value,
 * "client_init" or "token", and hands the caller's event name, context and voice-over flag to
 * RecaptchaSuccessEvent, whose init block copies them into the parameters under the OPERATIONAL
 * consent type.
 */
package via.rider.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.recaptcha.RecaptchaAnalyticsContext
import via.sdk.consentmanager.ConsentType

/**
 * A successful recaptcha step named [name] ("recaptcha_client" or "recaptcha_token"), for the
 * operation described by [context].
 */
internal class RecaptchaSuccessEvent(
    override val name: String,
    step: String,
    context: RecaptchaAnalyticsContext,
    isVoiceOverEnabled: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {

    /**
     * The result parameter is always "success" in this class, and the voice-over flag is sent as
     * the text "true" or "false".
     */
    init {
        parameters["step"] = step
        parameters["result"] = "success"
        parameters["source"] = context.source
        parameters["request_uuid"] = stringOrNull(context.requestUuid)
        parameters["is_voice_over_enabled"] = isVoiceOverEnabled.toString()
    }
}

/** The recaptcha client was initialised. */
internal object ClientEventFactory {
    fun createEvent(name: String, context: RecaptchaAnalyticsContext, isVoiceOverEnabled: Boolean): BaseAnalyticsEvent =
        RecaptchaSuccessEvent(name, "client_init", context, isVoiceOverEnabled)
}

/** A recaptcha token was obtained. */
internal object SuccessEventFactory {
    fun createEvent(name: String, context: RecaptchaAnalyticsContext, isVoiceOverEnabled: Boolean): BaseAnalyticsEvent =
        RecaptchaSuccessEvent(name, "token", context, isVoiceOverEnabled)
}
