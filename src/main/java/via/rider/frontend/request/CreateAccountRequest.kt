/*
 * Submits a prospective rider's contact details, password, name, external login data and accepted
 * agreements to the checkNewAccountValid endpoint. The body is a FieldsReq with a null WhoAmI, so
 * nothing identifies an existing rider. Every value, nullable or not, is placed in the fields map
 * under its own key.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.rider.AcceptedAgreement
import via.rider.frontend.entity.rider.ExternalLoginDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.CheckNewAccountValidResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Checks that a new account may be created from these details, before it is. */
class CreateAccountRequest(
    contactDetails: ContactDetails?,
    password: String?,
    personName: PersonName?,
    clientDetails: ClientDetails?,
    cityId: Long?,
    externalLoginDetails: ExternalLoginDetails?,
    isFromProfile: Boolean,
    acceptedAgreements: List<AcceptedAgreement>?,
    responseListener: ResponseListener<CheckNewAccountValidResponse>,
    errorListener: ErrorListener,
    accountDetailsToken: String? = null,
) : RiderBaseRequest<CheckNewAccountValidResponse, FieldsReq>(FieldsReq(null, cityId, clientDetails, mapOf("contact_details" to contactDetails, "password" to password, "name" to personName, "external_login_details" to externalLoginDetails, "is_from_profile" to isFromProfile, "accepted_agreements" to acceptedAgreements, "account_details_token" to accountDetailsToken)), responseListener, errorListener) {
    /**
     * isFromProfile is a non-null Boolean, so is_from_profile is always sent.
     * account_details_token is sent as null unless the caller passes one. The password goes in the
     * same map as the other fields.
     */
    override fun createCall(): Call<CheckNewAccountValidResponse> = viaApi.checkNewAccountValid(mRequest)
}
