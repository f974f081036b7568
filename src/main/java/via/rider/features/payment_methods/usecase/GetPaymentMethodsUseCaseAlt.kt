package via.rider.features.payment_methods.usecase

import via.rider.account.data_manager.AccountManager
import via.rider.frontend.entity.payment.PaymentMethodDetails

/** The payment methods of the rider's account; none before the account is loaded. */
class GetPaymentMethodsUseCaseAlt(private val accountManager: AccountManager) {
    operator fun invoke(): List<PaymentMethodDetails> =
        accountManager.accountFlow.value.accountResponse?.riderAccount?.paymentMethodDetails.orEmpty()
}
