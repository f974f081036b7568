/*
 * Switches the rider to one of their personas. The constructor wraps the persona id in a FieldsReq
 * beside identity, city and client details, and createCall sends it through the choosePersona
 * endpoint.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * The persona id is sent under persona_id. A null id is kept in the map as a null value.
 */
class ChoosePersonaRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    personaId: Long?,
    responseListener: ResponseListener<ChoosePersonaResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<ChoosePersonaResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("persona_id" to personaId)), responseListener, errorListener) {
    override fun createCall(): Call<ChoosePersonaResponse> = viaApi.choosePersona(mRequest)
}
