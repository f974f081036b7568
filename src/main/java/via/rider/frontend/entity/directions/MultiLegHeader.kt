/*
 * Groups a label, text and a nested TimeAndZone time, each null when its JSON key is absent.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class MultiLegHeader(
    @param:JsonProperty("label") val label: String?,
    @param:JsonProperty("time") val time: TimeAndZone?,
    @param:JsonProperty("text") val text: String?
) : Serializable
