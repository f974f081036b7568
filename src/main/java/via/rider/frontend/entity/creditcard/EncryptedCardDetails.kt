/*
 * Card number, security code, expiry month and expiry year, each an encrypted string that is null
 * by default; nothing here decrypts them.
 */
package via.rider.frontend.entity.creditcard

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class EncryptedCardDetails(
    @JsonProperty("encrypted_card_number") val encryptedNumber: String? = null,
    @JsonProperty("encrypted_security_code") val encryptedSecurityCode: String? = null,
    @JsonProperty("encrypted_expiry_month") val encryptedExpiryMonth: String? = null,
    @JsonProperty("encrypted_expiry_year") val encryptedExpiryYear: String? = null
) : Serializable
