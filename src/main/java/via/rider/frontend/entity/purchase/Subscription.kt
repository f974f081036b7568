/*
 * A subscription's id, title, info text, expiration term and header image URL, all nullable and
 * read from snake-case JSON keys.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class Subscription(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("info") val info: String? = null,
    @JsonProperty("expiration_term") val expirationTerm: String? = null,
    @JsonProperty("header_image_url") val headerImageUrl: String? = null
) : Serializable
