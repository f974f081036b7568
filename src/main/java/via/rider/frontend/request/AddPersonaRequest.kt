/*
 * Sends a persona's info in a FieldsReq with identity, city and client details, under
 * "persona_info". A null personaInfo still goes into the map under that key.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.AddPersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

class AddPersonaRequest(
    whoAmI: WhoAmI?,
    personaInfo: PersonaInfo?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    responseListener: ResponseListener<AddPersonaResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<AddPersonaResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("persona_info" to personaInfo)), responseListener, errorListener) {
    /**
     * Builds the Retrofit call from the FieldsReq that was given to the base constructor.
     */
    override fun createCall(): Call<AddPersonaResponse> = viaApi.addPersona(mRequest)
}
