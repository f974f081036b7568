/*
 * A payment method option: name, server type, provider name, config, dynamic fields, ZIP
 * requirement, icons and acquisition source. At construction, the local paymentMethodType falls
 * back to the server type, and paymentProviderType is parsed from the provider string. Both local
 * values are ignored in JSON.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PaymentMethodInfo(
    @JsonProperty("name") val name: String? = null,
    @JsonIgnore var paymentMethodType: PaymentMethodType? = null,
    @JsonProperty("payment_method_type") val serverPaymentMethodType: PaymentMethodType? = null,
    @JsonProperty("payment_provider") @set:JvmName("updatePaymentProviderString") var paymentProviderString: String? = null,
    @JsonProperty("config_id") val configId: String? = null,
    @JsonProperty("is_generic_payment_method") val isGenericPaymentMethod: Boolean = false,
    @JsonProperty("is_generic_native_payment_method") val isGenericNativePaymentMethod: Boolean = false,
    @JsonProperty("dynamic_input_fields") val dynamicInputFields: List<Map<String, Any?>>? = null,
    @JsonProperty("is_zip_required") val isZipRequired: Boolean = false,
    @JsonProperty("small_icon_url") val smallIconUrl: String? = null,
    @JsonProperty("large_icon_url") val largeIconUrl: String? = null,
    @JsonProperty("acquisition_source") val acquisitionSource: String? = null
) : Serializable {
    /**
     * Set once here. Only setPaymentProviderString refreshes it; the renamed plain setter leaves
     * it stale. serverPaymentProviderType instead parses the current string on every read.
     */
    @JsonIgnore
    var paymentProviderType: PaymentProviderType? = paymentProviderString?.let { PaymentProviderType.forValue(it) }

    init {
        // A type passed in directly wins; only a null one takes the server's value.
        if (paymentMethodType == null) paymentMethodType = serverPaymentMethodType
    }

    @get:JsonIgnore
    val serverPaymentProviderType: PaymentProviderType?
        get() = paymentProviderString?.let { PaymentProviderType.forValue(it) }

    /** Fills in the provider of a method that came without one; the provider type follows the name. */
    fun setPaymentProviderString(providerString: String?) {
        paymentProviderString = providerString
        paymentProviderType = providerString?.let { PaymentProviderType.forValue(it) }
    }

    fun getDynamicFields(): List<Map<String, Any?>>? = dynamicInputFields
}
