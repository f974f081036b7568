/*
 * Account type, id and auth token of an account; id is 0 and the other two are null by default.
 */
package via.rider.frontend.entity.auth

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class WhoAmI(
    @JsonProperty("account_type") val accountType: AccountType? = null,
    @JsonProperty("id") val id: Long = 0,
    @JsonProperty("auth_token") val authToken: String? = null
) : Serializable
