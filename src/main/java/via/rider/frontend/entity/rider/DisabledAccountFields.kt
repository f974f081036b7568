/*
 * Names an account field by key, together with the explanation text shown for it.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class DisabledAccountFields(
    @JsonProperty("key") val key: String? = null,
    @JsonProperty("explanation_text") val explanationText: String? = null
) : Serializable
