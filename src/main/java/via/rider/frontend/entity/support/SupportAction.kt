package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.support.enums.icons.SupportActionsListIcon

data class SupportAction(
    @JsonProperty("action_id") val actionId: String? = null,
    @JsonProperty("item_title") val itemTitle: String? = null,
    @JsonProperty("icon") val icon: SupportActionsListIcon? = null,
    @JsonProperty("action_info") val actionInfo: SupportActionInfo? = null
) : Serializable
