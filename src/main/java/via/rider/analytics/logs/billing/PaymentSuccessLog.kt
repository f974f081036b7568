/*
 * Reuses every parameter of AddPaymentCardAnalyticsEvent and changes only the event name to
 * payment_success.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.payment.PaymentMethodInfo

/**
 * A payment method added successfully; carries the parameters of [AddPaymentCardAnalyticsEvent].
 */
class PaymentSuccessLog(
    isSkipped: Boolean,
    isCommuterBenefits: Boolean,
    status: String?,
    ppResult: String?,
    failureSource: String?,
    errorStr: String?,
    binNumber: String?,
    voucherCode: String?,
    origin: String?,
    payments: List<PaymentMethodInfo>?,
    paymentMethod: PaymentMethodInfo?,
    isScanCardUsed: Boolean,
    accessFrom: AccessFromScreenEnum,
    isWebOnly: Boolean,
    isZipCodeEnforced: Boolean,
    zipCode: String?,
) : AddPaymentCardAnalyticsEvent(
    isSkipped, isCommuterBenefits, status, ppResult, failureSource, errorStr, binNumber, voucherCode, origin,
    payments, paymentMethod, isScanCardUsed, accessFrom, isWebOnly, isZipCodeEnforced, zipCode,
) {
    /**
     * A getter with no backing field returns "payment_success" even if it is read while the
     * superclass constructor runs. A field initializer in this class would not yet have run at
     * that point.
     */
    override val name: String
        get() = "payment_success"
}
