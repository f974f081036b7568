/*
 * Carries the optional announcement tied to account deletion, read from JSON. It is null when the
 * payload has none.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.entity.announcement.Announcement

data class ConfigurationAnnouncements(
    @JsonProperty("delete_account_announcement") val deleteAccountAnnouncement: Announcement?
)
