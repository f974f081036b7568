package via.rider.analytics.logs.billing

import via.rider.analytics.enums.AccessFromScreenEnum

/**
 * The billing result reported when an account is created with a payment method.
 */
class BillingResultAnalyticsEvent(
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
) : BillingResultEvent(
    isSkipped, isCommuterBenefits, status, ppResult, failureSource, errorStr, binNumber, origin,
    accessFrom, extraParametersJson, isWebOnly, isZipCodeEnforced, zipCode,
)
