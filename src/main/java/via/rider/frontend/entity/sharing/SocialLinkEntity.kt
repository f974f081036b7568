/*
 * Pairs a page id with its URL, both nullable, as Jackson reads them from JSON.
 */
package via.rider.frontend.entity.sharing

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class SocialLinkEntity(
    @JsonProperty("page_id") val pageId: String? = null,
    @JsonProperty("url") val url: String? = null
) : Serializable
