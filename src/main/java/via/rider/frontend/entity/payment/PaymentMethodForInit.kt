/*
 * Payment method data for initialization: type, provider, card or encrypted card details, nonce,
 * voucher code, dynamic input fields, config id and a token. The constructor values are fixed.
 * dynamic_fields and payment_method_token are mutable properties, set after creation and
 * serialized with the rest.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.creditcard.CreditCardDetails

data class PaymentMethodForInit(
    @JsonProperty("payment_method_type") val paymentMethodType: PaymentMethodType? = null,
    @JsonProperty("payment_provider") val paymentProviderString: String? = null,
    @JsonProperty("credit_card_details") val creditCardDetails: CreditCardDetails? = null,
    @JsonProperty("is_primary") val isPrimary: Boolean? = null,
    @JsonProperty("payment_method_id") val paymentMethodId: Long? = null,
    @JsonProperty("nonce") val nonce: String? = null,
    @JsonProperty("voucher_code") val toknVoucher: String? = null,
    @JsonProperty("encrypted_card_details") val encryptedCardDetails: String? = null,
    @JsonProperty("is_generic_payment_method") val isGenericPaymentMethod: Boolean = false,
    @JsonProperty("is_generic_native_payment_method") val isGenericNativePaymentMethod: Boolean? = null,
    @JsonProperty("dynamic_input_fields") val dynamicInputFields: List<Map<String, Any?>>? = null,
    @JsonProperty("config_id") val configId: String? = null
) : Serializable {
    @JsonProperty("dynamic_fields")
    var dymanicFields: List<Map<String, Any?>>? = null

    @JsonProperty("payment_method_token")
    var paymentMethodToken: String? = null

    /**
     * Short form for a type and a token: provider and card details are null, other fields keep
     * their defaults, and then the token is assigned.
     */
    constructor(paymentMethodType: PaymentMethodType?, paymentMethodToken: String?) : this(paymentMethodType, null, null) {
        this.paymentMethodToken = paymentMethodToken
    }

    /**
     * Returns the same value as paymentMethodType. It is hidden from JSON so it adds no extra
     * property.
     */
    @JsonIgnore
    fun getPaymentMethod(): PaymentMethodType? = paymentMethodType

    /**
     * Returns the same value as toknVoucher. It is hidden, so voucher_code is the only JSON
     * property for it.
     */
    @get:JsonIgnore
    val voucherCode: String? get() = toknVoucher
}
