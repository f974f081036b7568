package via.rider.analytics.logs.authentication

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * A sign-up, reported from the sign-up screen, an external sign-in, or the automatic login.
 */
class SignUpEvent private constructor(values: Map<String, String?>) :
    BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Appsflyer)) {
    override val name = "sign_up"

    init {
        values.forEach { (key, value) -> parameters[key] = stringOrNull(value) }
    }

    /** A sign-up through an external identity provider, [method] naming it. */
    constructor(userId: String?, email: String?, method: String?, isAuth: Boolean) : this(
        mapOf("user_id" to userId, "email" to email, "method" to method, "is_jwt_authenticated" to isAuth.toString()),
    )

    /** The sign-up screen was opened, from a profile deep link or not. */
    constructor(
        isFromDeeplink: Boolean,
        source: String?,
        entryPoint: LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint?,
    ) : this(mapOf("is_from_deeplink" to isFromDeeplink.toString(), "source" to source, "entry_point" to entryPoint?.value))

    companion object {
        fun of(signUpType: String?, loginType: String?, channel: String?, isAuth: Boolean) = SignUpEvent(
            mapOf("sign_up_type" to signUpType, "login_type" to loginType, "channel" to channel, "is_jwt_authenticated" to isAuth.toString()),
        )
    }
}
