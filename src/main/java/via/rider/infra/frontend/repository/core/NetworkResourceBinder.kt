package via.rider.infra.frontend.repository.core

import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.response.BaseResponse

/** The network side of a NetworkBoundResource: which request to send and what to make of its answer. */
interface NetworkResourceBinder<ResultType : BaseResponse> {
    /** Null sends nothing. */
    fun createCall(): BaseRequest<ResultType, *>?

    /** Asked with the first stored value when there is storage. */
    fun shouldFetch(data: ResultType?): Boolean = true

    fun onFetchSucceed(response: ResultType): ResultType = response

    fun onFetchFailed(error: APIError): Exception = error
}
