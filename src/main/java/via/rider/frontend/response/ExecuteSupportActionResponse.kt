/*
 * Carries what to show after a support action: title, body, confirmation text, announcement
 * buttons and an icon type. Every field is nullable with a null default, and uuid is also passed
 * to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon
import via.rider.infra.entity.announcement.AnnouncementButton
import via.rider.infra.frontend.response.BaseResponse

data class ExecuteSupportActionResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("buttons") val buttons: List<AnnouncementButton>? = null,
    @JsonProperty("confirmation_text") val confirmationText: String? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("body") val body: String? = null,
    @JsonProperty("support_action_response_icon") val supportActionResponseIcon: SupportActionResponseIcon? = null,
) : BaseResponse(uuid)
