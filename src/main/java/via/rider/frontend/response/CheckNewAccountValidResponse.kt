/*
 * Carries the result of an account check: billing type, web verification state, texts for the card
 * screen and a payment public key, each defaulting to null.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.BillingType
import via.rider.frontend.entity.payment.WebVerificationState
import via.rider.infra.frontend.response.BaseResponse

/**
 * should_verify_phone is the one primitive field here, so its default is false rather than null.
 */
data class CheckNewAccountValidResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("billing_type") val billingType: BillingType? = null,
    @JsonProperty("web_view_state") val webViewState: WebVerificationState? = null,
    @JsonProperty("should_verify_phone") val isShouldVerifyPhone: Boolean = false,
    @JsonProperty("above_credit_card_text") val aboveCreditCardText: String? = null,
    @JsonProperty("below_credit_card_text") val belowCreditCardText: String? = null,
    @JsonProperty("braintree_public_key") val braintreePublicKey: String? = null,
) : BaseResponse(uuid)
