/*
 * Sends a phone number for validation as a FieldsReq body with two extra keys, each left out when
 * null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.person.PhoneDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.NewPhoneValidResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * With both nationalNumber and phoneDetails null, the body carries only the common WhoAmI, city
 * and client fields.
 */
class PhoneValidationRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    nationalNumber: String?,
    phoneDetails: PhoneDetails?,
    responseListener: ResponseListener<NewPhoneValidResponse>,
    errorListener: ErrorListener,
) : RiderBaseRequest<NewPhoneValidResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("national_number" to nationalNumber, "phone_details" to phoneDetails)), responseListener, errorListener) {
    /**
     * Builds the Retrofit Call to viaApi.validatePhone from the assembled body.
     */
    override fun createCall(): Call<NewPhoneValidResponse> = viaApi.validatePhone(mRequest)
}
