package via.rider.frontend.request.google

import retrofit2.Call
import via.rider.frontend.GoogleApi
import via.rider.frontend.request.RiderBaseRequest
import via.rider.infra.frontend.IBaseReq
import via.rider.infra.frontend.IBaseResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** A map lookup sent to Google directly; it has no JSON body, only the query of [call]. */
open class GoogleDirectRequest<R : IBaseResponse>(
    responseListener: ResponseListener<R>,
    errorListener: ErrorListener,
    private val call: GoogleApi.() -> Call<R>,
) : RiderBaseRequest<R, IBaseReq>(null, responseListener, errorListener) {
    override fun createCall(): Call<R> = googleApi.call()
}
