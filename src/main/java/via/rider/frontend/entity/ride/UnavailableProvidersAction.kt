/*
 * Holds a nullable type and text pair that Jackson binds from JSON.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty

data class UnavailableProvidersAction(
    @JsonProperty("type") val type: String?,
    @JsonProperty("text") val text: String?
)
