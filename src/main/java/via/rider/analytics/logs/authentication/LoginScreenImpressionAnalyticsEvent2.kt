package via.rider.analytics.logs.authentication

/**
 * The login screen impression sent when an account was just created; [billingContainer] is the
 * billing data of that sign-up, when it had any.
 */
class LoginScreenImpressionAnalyticsEvent2(
    billingContainer: String?,
    screenSource: String?,
    entryPoint: LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint?,
) : LoginScreenImpressionAnalyticsEvent(screenSource, entryPoint) {

    constructor(screenSource: String?, entryPoint: LoginScreenImpressionAnalyticsEvent.LoginScreenEntryPoint?) :
        this(null, screenSource, entryPoint)

    init {
        parameters["account_created"] = "true"
        parameters["with_billing"] = (billingContainer != null).toString()
    }
}
