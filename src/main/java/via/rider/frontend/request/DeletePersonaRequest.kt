/*
 * Deletes one of the rider's personas. The persona id is added to the common identity, city and
 * client details in a FieldsReq, which createCall sends to deletePersona.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.DeletePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * This class has the same parameters and the same persona_id key as ChoosePersonaRequest; only the
 * endpoint differs.
 */
class DeletePersonaRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    personaId: Long?,
    responseListener: ResponseListener<DeletePersonaResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<DeletePersonaResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("persona_id" to personaId)), responseListener, errorListener) {
    /**
     * Goes through viaApi, while the payment requests in this package use viaSecureApi.
     */
    override fun createCall(): Call<DeletePersonaResponse> = viaApi.deletePersona(mRequest)
}
