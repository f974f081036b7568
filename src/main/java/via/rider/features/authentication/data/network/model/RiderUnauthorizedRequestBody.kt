/*
 * Jackson-mapped request body describing a rider's unauthorized state: city, whether a JWT
 * authenticated them, who is asking, the JWT rider id, a client-side email and client details,
 * each bound to a snake_case JSON key.
 */
package via.rider.features.authentication.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

data class RiderUnauthorizedRequestBody
@JsonCreator
constructor(
    @param:JsonProperty("city_id")
    val cityId: Long?,
    @param:JsonProperty("rider_jwt_authenticated")
    val jwtAuthenticated: Boolean,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @param:JsonProperty("whos_asking")
    val whoAmI: WhoAmI?,
    @param:JsonProperty("jwt_rider_id")
    val jwtRiderId: String?,
    @param:JsonProperty("client_side_email")
    val email: String?,
    @param:JsonProperty("client_details")
    val clientDetails: ClientDetails?,
)
