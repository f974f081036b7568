/*
 * Updates the rider's persona info, optionally with nonce details, as two extra keys on a
 * FieldsReq.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.UpdatePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Either value is dropped when null, so a call with both null carries only the common fields.
 */
class UpdatePersonaRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    personaInfo: PersonaInfo?,
    nonceDetails: NonceDetails?,
    responseListener: ResponseListener<UpdatePersonaResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<UpdatePersonaResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("persona_info" to personaInfo, "nonce_details" to nonceDetails)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.updatePersona.
     */
    override fun createCall(): Call<UpdatePersonaResponse> = viaApi.updatePersona(mRequest)
}
