/*
 * Wraps the optional enrichment fields for chat, read from JSON, which default to null.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

data class ChatConfigurationMetadata(
    @JsonProperty("enrichment_fields") val enrichmentFields: EnrichmentFields? = null,
)
