/*
 * Wraps one ClientSpec under the JSON key client_spec.
 */
package via.rider.frontend.entity.clientinfo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ClientDetails(
    @JsonProperty("client_spec") val clientSpec: ClientSpec
) : Serializable
