/*
 * Carries a card's viewable details, its payment method details and an optional message, all null
 * by default, with the uuid also handed to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.creditcard.ViewableCardDetails
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.infra.frontend.response.BaseResponse

data class AddEditCreditCardResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("credit_card") val creditCard: ViewableCardDetails? = null,
    @JsonProperty("payment_method_details") val paymentMethodDetails: PaymentMethodDetails? = null,
    @JsonProperty("message") val message: String? = null,
) : BaseResponse(uuid)
