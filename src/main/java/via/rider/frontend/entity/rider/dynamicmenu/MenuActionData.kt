/*
 * Data for a dynamic menu action: an id, a URL and a package name, all optional.
 */
package via.rider.frontend.entity.rider.dynamicmenu

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class MenuActionData(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("url") val url: String? = null,
    @JsonProperty("package_name") val packageName: String? = null
) : Serializable
