/*
 * Bridges Braintree's 3DS listener to a coroutine suspended for a card nonce. A success with a
 * tokenized card resumes it with that card's string. Every failure is logged under the client and
 * resumes with an exception, and a user cancel surfaces as PaymentCancelFlowException instead of
 * the raw exception.
 */
package via.rider.features.payments.providers

import com.braintreepayments.api.ThreeDSecureListener
import com.braintreepayments.api.ThreeDSecureResult
import com.braintreepayments.api.UserCanceledException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.frontend.entity.purchase.PaymentAction

/** The end of a 3DS challenge: the verified card nonce, or the failure logged under the client. */
class ThreeDsCallback(
    private val continuation: Continuation<String>,
    private val client: PaymentClient,
    private val paymentAction: PaymentAction,
) : ThreeDSecureListener {
    override fun onThreeDSecureSuccess(threeDSecureResult: ThreeDSecureResult) {
        val nonce = threeDSecureResult.tokenizedCard?.string
        // A success without a card goes through the failure path, so that case is logged too and
        // the continuation is still resumed only once.
        if (nonce != null) continuation.resume(nonce)
        else onThreeDSecureFailure(Exception(threeDSecureResult.errorMessage ?: "3ds result has no card"))
    }

    override fun onThreeDSecureFailure(error: Exception) {
        PaymentErrorLogger.logError(client, error, client.getProviderType(), paymentAction)
        continuation.resumeWithException(if (error is UserCanceledException) PaymentCancelFlowException() else error)
    }
}
