/*
 * Holds the RiderTokens object that Jackson reads from the "rider_tokens" key when building this
 * response from JSON.
 */
package via.rider.features.authentication.jwt.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class RefreshTokenResponse @JsonCreator constructor(
    @param:JsonProperty("rider_tokens") val riderTokens: RiderTokens
)
