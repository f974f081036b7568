/*
 * One credit package: its id, the amount paid and the amount granted (both in cents), a currency,
 * old and new forms of the body and explanation texts, and a confirmation text. Every field is
 * nullable and defaults to null.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class CreditPurchaseOption(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("amount_to_pay_in_cents") val amountToPayInCents: Long? = null,
    @JsonProperty("amount_granted_in_cents") val amountGrantedInCents: Long? = null,
    @JsonProperty("currency") val currency: String? = null,
    @JsonProperty("option_body") val optionBody: String? = null,
    @JsonProperty("option_body_new") val optionBodyNew: String? = null,
    @JsonProperty("option_explanation") val optionExplanation: String? = null,
    @JsonProperty("option_explanation_new") val optionExplanationNew: String? = null,
    @JsonProperty("option_confirmation") val optionConfirmation: String? = null
) : Serializable
