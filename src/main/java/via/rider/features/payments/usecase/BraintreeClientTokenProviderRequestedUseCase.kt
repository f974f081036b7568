/*
 * Fetches a Braintree client token for the Braintree SDK's ClientTokenCallback. execute launches a
 * coroutine in the activity's lifecycleScope. It asks the repository to initialize the Braintree
 * provider for the current account. The token is reported through onSuccess, and any exception
 * through onFailure.
 */
package via.rider.features.payments.usecase

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.braintreepayments.api.ClientTokenCallback

import kotlinx.coroutines.launch

import via.rider.account.data_manager.AccountDataHelper
import via.rider.account.data_manager.AccountManager
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.repository.PaymentRepository
import via.rider.features.payments.viewmodel.AddPaymentMethodViewModel
import via.rider.frontend.entity.payment.PaymentProviderType

class BraintreeClientTokenProviderRequestedUseCase(
    private val paymentRepository: PaymentRepository,
    private val accountManager: AccountManager,
    private val activity: FragmentActivity
) {
    fun execute(callback: ClientTokenCallback) {
        activity.lifecycleScope.launch {
            try {
                val providerName = PaymentProviderType.BRAINTREE.providerName
                val accountId = AccountDataHelper.getAccountId(accountManager)
                
                val response = paymentRepository.initPaymentProvider(providerName, accountId)
                // A response with no client token becomes a GeneralPaymentException, so it reaches
                // onFailure the same way a failed request does.
                val token = response.result.clientToken ?: throw GeneralPaymentException("no client token for $providerName")
                
                AddPaymentMethodViewModel.logger.debug("Got client token")
                
                callback.onSuccess(token)
            } catch (e: Exception) {
                AddPaymentMethodViewModel.logger.warning("Error getting client token: ${e.message}", e)
                callback.onFailure(e)
            }
        }
    }
}
