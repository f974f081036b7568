/*
 * Jackson builds this body through its annotated constructor, reading the WhoAmI value from the
 * "whos_asking" key.
 */
package via.rider.features.authentication.jwt.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI

data class ExchangeTokenRequestBody @JsonCreator constructor(
    @param:JsonProperty("whos_asking") val whoAmI: WhoAmI
)
