package via.rider.analytics.logs.billing

import via.rider.analytics.enums.AccessFromScreenEnum

/**
 * The result of a billing step outside the payment screens; carries the parameters of
 * [AddPaymentCardAnalyticsEvent], extra ones given as JSON.
 */
open class BillingResultEvent(
    isSkipped: Boolean,
    isCommuterBenefits: Boolean,
    status: String?,
    ppResult: String?,
    failureSource: String?,
    errorStr: String?,
    binNumber: String?,
    origin: String?,
    accessFrom: AccessFromScreenEnum,
    extraParametersJson: String?,
    isWebOnly: Boolean,
    isZipCodeEnforced: Boolean,
    zipCode: String?,
) : AddPaymentCardAnalyticsEvent(
    isSkipped, isCommuterBenefits, status, ppResult, failureSource, errorStr, binNumber, origin,
    accessFrom, extraParametersJson, isWebOnly, isZipCodeEnforced, zipCode,
) {
    override val name: String
        get() = "billing_result"
}
