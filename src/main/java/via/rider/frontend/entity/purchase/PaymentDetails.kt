/*
 * A payment's amount as a whole number and its currency, both optional.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PaymentDetails(
    @JsonProperty("amount") val amount: Long? = null,
    @JsonProperty("currency") val currency: String? = null
) : Serializable
