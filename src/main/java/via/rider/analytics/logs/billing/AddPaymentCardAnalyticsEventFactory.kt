package via.rider.analytics.logs.billing

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.payment.PaymentMethodInfo

/**
 * The add-card event as the sign-up flow reports it, with named values: the attempt source goes out as the origin,
 * the post-pay billing zip as the enforced zip code, and no payment method objects are attached. The flow's
 * failSourceException, couponUses, rewardUses and isForceUpgrade have no parameter in this event.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun AddPaymentCardAnalyticsEvent(
    isSkipBilling: Boolean,
    isCommuterBenefit: Boolean,
    status: String,
    ppResult: String,
    failSource: String,
    errorMessage: String,
    failSourceException: String,
    voucherCode: String,
    attemptSource: String,
    couponUses: Int?,
    rewardUses: Int?,
    isForceUpgrade: Boolean,
    triggeredFrom: AccessFromScreenEnum,
    attemptSourceRevamp: Boolean,
    isPostpay: Boolean,
    postPayZipType: String,
): AddPaymentCardAnalyticsEvent = AddPaymentCardAnalyticsEvent(
    isSkipBilling, isCommuterBenefit, status, ppResult, failSource, errorMessage, "", voucherCode, attemptSource,
    null as List<PaymentMethodInfo>?, null, false, triggeredFrom, attemptSourceRevamp, isPostpay, postPayZipType,
)
