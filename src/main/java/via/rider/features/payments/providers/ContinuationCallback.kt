package via.rider.features.payments.providers

import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.CardTokenizeCallback
import com.braintreepayments.api.LocalPaymentListener
import com.braintreepayments.api.LocalPaymentNonce
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalListener
import com.braintreepayments.api.UserCanceledException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import via.rider.features.payments.errors.PaymentCancelFlowException

/** Resumes a Braintree tokenization with the nonce string; a rider's cancel becomes [PaymentCancelFlowException]. */
class ContinuationCallback(private val continuation: Continuation<String>) :
    CardTokenizeCallback, PayPalListener, LocalPaymentListener {

    private fun success(nonce: String) {
        if (isActive()) continuation.resume(nonce)
    }

    private fun failure(error: Exception?) {
        if (!isActive()) return
        continuation.resumeWithException(
            if (error is UserCanceledException) PaymentCancelFlowException() else error ?: Exception("no nonce")
        )
    }

    private fun isActive() = (continuation as? CancellableContinuation<*>)?.isActive ?: true

    override fun onResult(cardNonce: CardNonce?, error: Exception?) {
        if (cardNonce != null) success(cardNonce.string) else failure(error)
    }

    override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) = success(payPalAccountNonce.string)

    override fun onPayPalFailure(error: Exception) = failure(error)

    override fun onLocalPaymentSuccess(localPaymentNonce: LocalPaymentNonce) = success(localPaymentNonce.string)

    override fun onLocalPaymentFailure(error: Exception) = failure(error)
}
