/*
 * Resumes a suspended web-verification call with the server's response when it arrives. It handles
 * success only, so failures need a separate error listener.
 */
package via.rider.features.payments.repository

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.listeners.ResponseListener

internal class WebVerificationSuccessListener(
    private val continuation: CancellableContinuation<WebVerificationResponse>,
) : ResponseListener<WebVerificationResponse> {
    override fun onResponse(response: WebVerificationResponse) {
        continuation.resume(response)
    }
}
