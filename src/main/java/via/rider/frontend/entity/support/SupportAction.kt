package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.support.enums.icons.SupportActionsListIcon

data class SupportAction(
    @JsonProperty("action_id") val actionId: String? = null,
    @JsonProperty("item_title") val itemTitle: String? = null,
    @JsonProperty("icon") val icon: SupportActionsListIcon? = null,
    @JsonProperty("action_info") val actionInfo: SupportActionInfo? = null,
    // Sent on a ride's live support component: the header and the button text of its issue card.
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("button_title") val buttonTitle: String? = null
) : Serializable
