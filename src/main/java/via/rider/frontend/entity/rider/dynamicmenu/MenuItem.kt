/*
 * One entry of a server-driven menu as Jackson reads it; type defaults to an empty string when
 * absent.
 */
package via.rider.frontend.entity.rider.dynamicmenu

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class MenuItem(
    @JsonProperty("type") val type: String = "",
    @JsonProperty("label") val label: String? = null,
    @JsonProperty("action_data") val actionData: MenuActionData? = null
) : Serializable
