/*
 * Carries a sub-service's name, description, type, icon URL and display name for JSON, all
 * optional with null defaults, and is Serializable for Java serialization.
 */
package via.rider.frontend.entity.rider.services

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * icon_url and display_name are bound on both the parameter and the getter, so that key is used
 * when reading and when writing.
 */
@StabilityInferred(parameters = 1)
data class AccountSubServiceEntity(
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("type") val type: String? = null,
    @param:JsonProperty("icon_url") @get:JsonProperty("icon_url") val iconUrl: String? = null,
    @param:JsonProperty("display_name") @get:JsonProperty("display_name") val displayName: String? = null
) : Serializable
