/*
 * Jackson builds this response through its annotated constructor, reading the nested RiderTokens
 * object from the "rider_tokens" key.
 */
package via.rider.features.authentication.jwt.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class ExchangeTokenResponse @JsonCreator constructor(
    @param:JsonProperty("rider_tokens") val riderTokens: RiderTokens
)
