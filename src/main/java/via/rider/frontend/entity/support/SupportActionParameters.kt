package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon

data class SupportActionParameters(
    @JsonProperty("icon") val supportActionBigIcon: SupportActionBigIcon? = null,
    // The title of the action's own screen; the default support title is used when absent.
    @JsonProperty("action_view_title") val actionViewTitle: String? = null
) : Serializable
