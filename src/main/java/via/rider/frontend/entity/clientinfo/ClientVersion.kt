/*
 * Client version as required major and minor integers, with no patch number.
 */
package via.rider.frontend.entity.clientinfo

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ClientVersion(
    @JsonProperty("major") val major: Int,
    @JsonProperty("minor") val minor: Int
) : Serializable
