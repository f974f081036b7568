/*
 * Header, title and subtitle texts for a purchase message; each may be null.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PurchaseMessage(
    @JsonProperty("header") val header: String? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("subtitle") val subtitle: String? = null
) : Serializable
