/*
 * Describes a server announcement: its title, subtitle, body, buttons, whether it can be
 * dismissed, and an optional web verification state. Unknown JSON keys are ignored, so extra
 * server fields do not fail parsing.
 */
package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.infra.frontend.entity.InfraWebVerificationState

/**
 * If is_dismissible is not given, the Kotlin default makes the announcement dismissible.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Announcement(
    @JsonProperty("announcement_id") val announcementId: String?,
    @JsonProperty("body") val body: String?,
    @JsonProperty("buttons") val buttons: List<AnnouncementButton>?,
    @JsonProperty("subtitle") val subtitle: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("is_dismissible") val isDismissible: Boolean = true,
    @JsonProperty("webview_state") val webViewState: InfraWebVerificationState? = null,
) : Serializable
