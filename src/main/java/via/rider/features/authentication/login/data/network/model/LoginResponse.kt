/*
 * Holds a login reply that Jackson reads: the caller's identity, a message and rider tokens, each
 * mapped from its own JSON key.
 */
package via.rider.features.authentication.login.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.frontend.entity.auth.WhoAmI

/**
 * Every field is nullable, so a reply that lacks any of these keys still builds and callers must
 * check each one.
 */
internal data class LoginResponse @JsonCreator constructor(
    @param:JsonProperty(value = "my_identity")
    val whoAmI: WhoAmI?,
    @param:JsonProperty(value = "message")
    val message: String?,
    @param:JsonProperty(value = "rider_tokens")
    val riderTokens: RiderTokens?
)
