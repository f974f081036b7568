/*
 * Holds what a web login returns for a rider who already has an account: the identity object and
 * the rider's tokens, each nullable.
 */
package via.rider.frontend.entity.weblogin

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.frontend.entity.auth.WhoAmI

data class ExistingRiderAccount(
    @JsonProperty("whos_asking") val whosAsking: WhoAmI? = null,
    @JsonProperty("rider_tokens") val riderTokens: RiderTokens? = null
) : Serializable
