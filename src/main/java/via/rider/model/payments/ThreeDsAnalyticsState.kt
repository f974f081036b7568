package via.rider.model.payments

import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction

/** What the 3-D Secure analytics events of one payment report: provider, action, transaction, amount and session. */
class ThreeDsAnalyticsState {
    var provider: PaymentProviderType? = null
    var action: PaymentAction? = null
    var transactionId: String? = null
    var amount: String? = null
    var sessionId: String? = null
    var paymentMethod: String? = null
    var isNeed3ds: Boolean = false
}
