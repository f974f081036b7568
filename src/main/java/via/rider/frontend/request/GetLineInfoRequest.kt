/*
 * Requests line information with a body that the caller builds in full. The LineInfoRequestBody is
 * passed unchanged to the base class, and createCall sends it to getLineInfo.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.LineInfoRequestBody
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Unlike most requests here, this one takes no identity, city or client details of its own. Those,
 * if needed, must already be in the body.
 */
class GetLineInfoRequest(
    body: LineInfoRequestBody,
    responseListener: ResponseListener<GetLineInfoResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<GetLineInfoResponse, LineInfoRequestBody>(body, responseListener, errorListener) {
    override fun createCall(): Call<GetLineInfoResponse> = viaApi.getLineInfo(mRequest)
}
