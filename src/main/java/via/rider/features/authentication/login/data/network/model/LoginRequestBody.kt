/*
 * Carries the email, password, city id and client details for a login call; Jackson builds it
 * through the annotated constructor, mapping each parameter to its JSON key.
 */
package via.rider.features.authentication.login.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.clientinfo.ClientDetails

internal data class LoginRequestBody @JsonCreator constructor(
    @param:JsonProperty(value = "email")
    val email: String,
    @param:JsonProperty(value = "password")
    val password: String,
    @param:JsonProperty(value = "city_id")
    val cityId: Long,
    @param:JsonProperty(value = "client_details")
    val clientDetails: ClientDetails,
)
