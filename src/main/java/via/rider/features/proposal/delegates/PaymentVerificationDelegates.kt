/*
 * Forwards each non-null payment verification request from a flow to a callback, with STARTED as
 * its minLifecycleState.
 */
package via.rider.features.proposal.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import via.rider.model.PaymentVerificationRequest
import via.rider.util.coroutines.CoroutineDelegate

/** A booking needs its payment verified first: [verifyPayment] runs the verification for each request. */
data class PaymentVerificationDelegates(
    private val paymentVerificationFlow: Flow<PaymentVerificationRequest?>,
    private val verifyPayment: (PaymentVerificationRequest) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // A null in the flow never reaches verifyPayment, so null can stand for no pending
        // request.
        paymentVerificationFlow.filterNotNull().collect { verifyPayment(it) }
    }
}
