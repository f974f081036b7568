/*
 * Reply to a password change, built by Jackson through the annotated constructor. Any field may be
 * absent; the repository uses only new_identity and rider_tokens, saving each one that is present.
 */
package via.rider.features.authentication.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.frontend.entity.auth.WhoAmI

data class ChangePasswordResponse @JsonCreator constructor(
    @param:JsonProperty("uuid") val uuid: String?,
    @param:JsonProperty("new_identity") val newIdentity: WhoAmI?,
    @param:JsonProperty("message") val message: String?,
    @param:JsonProperty("rider_tokens") val riderTokens: RiderTokens?
)
