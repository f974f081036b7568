/*
 * BaseRequest calls these three hooks on a failure: two build the APIError and one reports it.
 */
package via.rider.infra.frontend

import retrofit2.Call
import retrofit2.Response
import via.rider.infra.frontend.error.APIError

/** Turns failed calls into [APIError]s and reports them. */
interface NetworkResponseMiddleware {
    /**
     * Used for a call that got no response, such as a network failure.
     */
    fun interceptNetworkError(call: Call<*>, throwable: Throwable): APIError

    /**
     * The body is null when the response carried none.
     */
    fun interceptResponseError(url: String, bodyResponse: String?): APIError

    /**
     * callDuration is in milliseconds.
     */
    fun onNetworkError(
        baseRequest: BaseRequest<*, *>,
        call: Call<*>,
        serverError: Exception?,
        throwable: Throwable?,
        response: Response<*>?,
        state: CallState?,
        callDuration: Long,
        bodyContent: String?,
    )
}
