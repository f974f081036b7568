/*
 * Links a purchase id with the amount and currency of its payment; both parts are optional.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PurchasePaymentDetails(
    @JsonProperty("purchase_id") val purchaseId: String? = null,
    @JsonProperty("payment_details") val paymentDetails: PaymentDetails? = null
) : Serializable
