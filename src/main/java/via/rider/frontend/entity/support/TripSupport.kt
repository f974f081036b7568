/*
 * Holds a trip's help text and two display flags; a flag missing from the JSON reads as false.
 */
package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class TripSupport(
    @JsonProperty("get_help_text") val getHelpText: String? = null,
    @JsonProperty("show_help_center") val isShowHelpCenter: Boolean = false,
    @JsonProperty("show_chat_support_icon") val isShowChatSupportIcon: Boolean = false
) : Serializable
