/*
 * Title and button title for a live support entry, both optional.
 */
package via.rider.frontend.entity.history

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class LiveSupportComponent(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("button_title") val buttonTitle: String? = null
) : Serializable
