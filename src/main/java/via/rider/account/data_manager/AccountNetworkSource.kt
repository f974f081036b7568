/*
 * Turns the callback-based GetAccountRequest into a suspending call. fetchAccount resumes with
 * NetworkResult.Success or Failure from the request's two callbacks, applies the retry policy and
 * failure investigation only when given, and sends the request last.
 */
package via.rider.account.data_manager

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.model.RequestFailureInvestigation

/** Sends the get-account request and resumes with its result. */
class AccountNetworkSource {
    suspend fun fetchAccount(
        whoAmI: WhoAmI?,
        cityId: Long,
        clientDetails: ClientDetails,
        retryPolicy: RetryPolicy?,
        failureInvestigation: RequestFailureInvestigation?,
    ): NetworkResult<GetAccountResponse> = suspendCancellableCoroutine { continuation ->
        val request = GetAccountRequest(
            whoAmI,
            cityId,
            clientDetails,
            { response -> if (continuation.isActive) continuation.resume(NetworkResult.Success(response)) },
            { error -> if (continuation.isActive) continuation.resume(NetworkResult.Failure(error)) },
        )
        retryPolicy?.let(request::setRetryPolicy)
        failureInvestigation?.let(request::setFailureInvestigation)
        // Registered before send so cancelling the coroutine cancels the request; the isActive
        // checks above keep a late or second callback from resuming again.
        continuation.invokeOnCancellation { request.cancel() }
        request.send()
    }
}
