/*
 * Requests the legs of a journey without extending RiderBaseRequest itself. It builds its
 * FieldsReq once in the constructor. Each call to send wraps that body in a fresh anonymous
 * RiderBaseRequest with the given listeners and sends it. The flow type is kept apart from the
 * body and passed to getLegsDetails alongside it.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.LegDetailsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** The legs of a journey (proposal or ride); the listeners are given when it is sent. */
class LegsDetailsRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    journeyId: String?,
    rideStatus: String?,
    requestLiveEta: Boolean,
    private val flowType: LegsDetailsFlowType?,
) {
    /**
     * The body is built once and shared. Every send of this instance reuses the same FieldsReq
     * with the same journey_id, ride_status and request_live_eta values.
     */
    private val body = FieldsReq(
        whoAmI, cityId, clientDetails,
        mapOf("journey_id" to journeyId, "ride_status" to rideStatus, "request_live_eta" to requestLiveEta),
    )

    /**
     * This can be called more than once, each time with different listeners. It returns whatever
     * the base class's send returns.
     */
    fun send(responseListener: ResponseListener<LegDetailsResponse>, errorListener: ErrorListener) =
        object : RiderBaseRequest<LegDetailsResponse, FieldsReq>(body, responseListener, errorListener) {
            // flowType may be null and is passed as a separate argument, not as a field of the
            // body.
            override fun createCall(): Call<LegDetailsResponse> = viaApi.getLegsDetails(mRequest, flowType)
        }.send()
}
