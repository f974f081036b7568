/*
 * Pairs a status code with a message; both are null when the JSON omits them.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class HeartBeatStatus(
    @JsonProperty("code") val code: Int? = null,
    @JsonProperty("message") val message: String? = null
) : Serializable
