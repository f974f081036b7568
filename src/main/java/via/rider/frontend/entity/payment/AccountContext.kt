/*
 * Payment context whose @get: target puts the nonce_details JSON name on the getter.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty

data class AccountContext(
    @get:JsonProperty("nonce_details")
    val nonceDetails: NonceDetails?,
)
