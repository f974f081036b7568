package via.rider.analytics.logs.billing

/**
 * A payment blocker together with what happened and how the rider answered it.
 */
class BillingAnalyticsEventDetails(
    name: String,
    blocker: String?,
    accessFromScreen: String?,
    paymentMethodType: String?,
    whatHappened: String?,
    userResponse: String?,
) : AddPaymentBlockerLog(name, blocker, accessFromScreen, paymentMethodType) {

    init {
        parameters["what_happened"] = stringOrNull(whatHappened)
        parameters["user_response"] = stringOrNull(userResponse)
    }
}
