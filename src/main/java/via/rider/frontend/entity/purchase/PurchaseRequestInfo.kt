/*
 * Identifies a purchase by its id, payment action and method type. The action is written as its
 * snake-case value, and every field may be null.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.payment.PaymentMethodType

data class PurchaseRequestInfo(
    @JsonProperty("purchase_id") val purchaseId: String? = null,
    @JsonProperty("payment_action") val paymentAction: PaymentAction? = null,
    @JsonProperty("payment_method_type") val paymentMethodType: PaymentMethodType? = null
) : Serializable
