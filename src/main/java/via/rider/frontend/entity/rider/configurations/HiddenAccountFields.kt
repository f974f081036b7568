/*
 * Names, by key, an account field to hide; the key may be null.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class HiddenAccountFields(
    @JsonProperty("key") val key: String? = null
) : Serializable
