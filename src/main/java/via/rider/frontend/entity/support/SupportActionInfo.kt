/*
 * Names a support action's type and its parameters; both stay null when the server omits them.
 */
package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class SupportActionInfo(
    @JsonProperty("action_type") val actionType: String? = null,
    @JsonProperty("action_parameters") val actionParameters: SupportActionParameters? = null
) : Serializable
