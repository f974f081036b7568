/*
 * JSON body for a password-change call, mapping each field to a snake_case key through Jackson
 * annotations.
 */
package via.rider.features.authentication.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails

/**
 * Only whos_asking is dropped from the JSON when null; the other fields are always written.
 * Jackson can also build this class from JSON with the same keys.
 */
data class ChangePasswordRequestBody @JsonCreator constructor(
    @param:JsonInclude(JsonInclude.Include.NON_NULL) @param:JsonProperty("whos_asking") val whosAsking: WhoAmI?,
    @param:JsonProperty("city_id") val cityId: Long,
    @param:JsonProperty("current_password") val currentPassword: String,
    @param:JsonProperty("new_password") val newPassword: String,
    @param:JsonProperty("client_details") val clientDetails: ClientDetails,
    @param:JsonProperty("sub_services") val subServices: List<String>
)
