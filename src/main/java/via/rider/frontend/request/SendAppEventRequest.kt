/*
 * Reports an app event by type, with an optional info object, in a FieldsReq body.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.SendAppEventResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * eventInfo is typed AcceptAgreementsRequest and is placed under "event_info" as that object, so
 * Jackson serializes its properties there. Either key is dropped when null.
 */
class SendAppEventRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    eventType: String?,
    eventInfo: AcceptAgreementsRequest?,
    responseListener: ResponseListener<SendAppEventResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<SendAppEventResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("event_type" to eventType, "event_info" to eventInfo)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.sendAppEvent.
     */
    override fun createCall(): Call<SendAppEventResponse> = viaApi.sendAppEvent(mRequest)
}
