/*
 * Fetches web verification details for a stage, with locale, payment details and optional extra
 * string pairs. Three constructors feed one body. The primary takes everything, and the two
 * shorter ones pass a null whoAmI and differ only in what they put in extra_details.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.purchase.PaymentDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * errorListener comes before responseListener here, the reverse of the base constructor, which
 * receives them swapped back. A null stage, extraDetails, locale or paymentDetails is omitted.
 */
class WebVerificationDetailsRequest(
    clientDetails: ClientDetails?,
    whoAmI: WhoAmI?,
    cityId: Long?,
    stage: String?,
    extraDetails: Map<String, String>?,
    locale: String?,
    paymentDetails: PaymentDetails?,
    errorListener: ErrorListener,
    responseListener: ResponseListener<WebVerificationResponse>,
) : RiderBaseRequest<WebVerificationResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("stage" to stage, "extra_details" to extraDetails, "locale" to locale, "payment_details" to paymentDetails)), responseListener, errorListener) {
    /**
     * A non-null env becomes a one-entry extra_details map keyed "env". A null env gives null
     * extras, which FieldsReq then drops.
     */
    constructor(
        clientDetails: ClientDetails?, env: String?, cityId: Long?, stage: String?, locale: String?, paymentDetails: PaymentDetails?,
        errorListener: ErrorListener, responseListener: ResponseListener<WebVerificationResponse>,
    ) : this(clientDetails, null, cityId, stage, env?.let { mapOf("env" to it) }, locale, paymentDetails, errorListener, responseListener)

    /**
     * Sends no extra_details and no whoAmI. It has one String parameter fewer than the env
     * constructor.
     */
    constructor(
        clientDetails: ClientDetails?, cityId: Long?, stage: String?, locale: String?, paymentDetails: PaymentDetails?,
        errorListener: ErrorListener, responseListener: ResponseListener<WebVerificationResponse>,
    ) : this(clientDetails, null, cityId, stage, null, locale, paymentDetails, errorListener, responseListener)

    /**
     * Builds the Retrofit Call to viaApi.getWebVerificationDetails.
     */
    override fun createCall(): Call<WebVerificationResponse> = viaApi.getWebVerificationDetails(mRequest)
}
