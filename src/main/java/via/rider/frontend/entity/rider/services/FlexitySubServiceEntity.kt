/*
 * Reads a sub-service from JSON, where id, use_case and both flags are declared non-null while the
 * names, description and images may be null.
 */
package via.rider.frontend.entity.rider.services

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key icon feeds the property iconUrl, and every annotation targets the constructor
 * parameter, so these keys govern reading.
 */
@StabilityInferred(parameters = 1)
data class FlexitySubServiceEntity(
    @param:JsonProperty("id") val id: String,
    @param:JsonProperty("name") val name: String?,
    @param:JsonProperty("description") val description: String?,
    @param:JsonProperty("use_case") val useCase: String,
    @param:JsonProperty("icon") val iconUrl: String?,
    @param:JsonProperty("logo_url") val logoUrl: String?,
    @param:JsonProperty("is_public_service") val isPublicService: Boolean,
    @param:JsonProperty("is_active") val isActive: Boolean
)
