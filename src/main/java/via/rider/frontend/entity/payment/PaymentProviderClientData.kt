/*
 * Email, amount and device data for a payment provider's client, each an optional string.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PaymentProviderClientData(
    @JsonProperty("email") val email: String? = null,
    @JsonProperty("amount") val amount: String? = null,
    @JsonProperty("device_data") val deviceData: String? = null
) : Serializable
