/*
 * A payment nonce and the method type it belongs to, both optional.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class NonceDetails(
    @JsonProperty("nonce") val nonce: String? = null,
    @JsonProperty("type") val type: PaymentMethodType? = null
) : Serializable
