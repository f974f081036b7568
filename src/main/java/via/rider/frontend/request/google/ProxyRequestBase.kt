/*
 * Lets each backend geocoding request name only its endpoint: the body goes to RiderBaseRequest,
 * and call picks the ViaGeocodeApi method.
 */
package via.rider.frontend.request.google

import retrofit2.Call
import via.rider.frontend.ViaGeocodeApi
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.FieldsReq
import via.rider.infra.frontend.IBaseResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** A map lookup sent to the rider backend's geocoding service instead of to Google. */
open class ProxyRequestBase<R : IBaseResponse>(
    body: FieldsReq,
    responseListener: ResponseListener<R>,
    errorListener: ErrorListener,
    private val call: ViaGeocodeApi.(FieldsReq) -> Call<R>,
) : RiderBaseRequest<R, FieldsReq>(body, responseListener, errorListener) {
    /**
     * Runs the endpoint lambda against viaGeocodeApi, giving it mRequest as the body argument.
     */
    override fun createCall(): Call<R> = viaGeocodeApi.call(mRequest)
}
