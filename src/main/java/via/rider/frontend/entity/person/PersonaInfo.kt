/*
 * One persona: id, email, default payment method id, type, and auto-renew and auto-refill flags.
 * Each is nullable, so a missing key stays null.
 */
package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PersonaInfo(
    @JsonProperty("persona_id") val personaId: Long? = null,
    @JsonProperty("email") val email: String? = null,
    @JsonProperty("default_payment_method_id") val defaultPaymentMethodId: Long? = null,
    @JsonProperty("persona_type") val personaType: PersonaType? = null,
    @JsonProperty("autorenew") val isAutorenew: Boolean? = null,
    @JsonProperty("autorefill") val isAutorefill: Boolean? = null
) : Serializable
