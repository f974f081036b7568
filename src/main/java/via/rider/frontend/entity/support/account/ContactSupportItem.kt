/*
 * Describes one contact support channel read by Jackson from snake_case JSON keys, with its label,
 * icon, a flag for showing the extra default support options, and two option lists.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only type and validOptions are var, so they can be reassigned after parsing; every other field
 * stays fixed once built.
 */
data class ContactSupportItem(
        @JsonProperty("type")
        var type: ContactSupportType?,
        @JsonProperty("label")
        val label: String?,
        @JsonProperty("icon_url")
        val iconUrl: String?,
        @JsonProperty("show_additional_default_support_options")
        val showDefault: Boolean,
        @JsonProperty("options")
        val options: List<ContactSupportItemOption>?,
        @JsonProperty("valid_options")
        var validOptions: List<ContactSupportItemOption>?
)
