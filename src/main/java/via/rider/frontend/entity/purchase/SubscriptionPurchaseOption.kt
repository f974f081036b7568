/*
 * Holds one subscription offer read from snake_case JSON: the amount to pay in cents with its
 * currency, a color, a header image link, body and explanation texts, and a tax flag. A missing
 * key leaves its property null, except includesTax, which stays false.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class SubscriptionPurchaseOption(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("amount_to_pay_in_cents") val amountToPayInCents: Long? = null,
    @JsonProperty("currency") val currency: String? = null,
    @JsonProperty("color") val color: String? = null,
    @JsonProperty("header_image_url") val headerImageUrl: String? = null,
    @JsonProperty("option_body") val optionBody: String? = null,
    @JsonProperty("option_body_new") val optionBodyNew: String? = null,
    @JsonProperty("option_explanation") val optionExplanation: String? = null,
    @JsonProperty("includes_tax") val includesTax: Boolean = false
) : Serializable
