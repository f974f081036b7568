/*
 * Wraps the menu items a server menu sends; the list is null when the key is missing.
 */
package via.rider.frontend.entity.rider.dynamicmenu

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class MenuMetadata(
    @JsonProperty("menu_items") val menuItems: List<MenuItem>? = null
) : Serializable
