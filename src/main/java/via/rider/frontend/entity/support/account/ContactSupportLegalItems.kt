/*
 * Groups a labelled legal section, with its icon, and the list of links it contains, all read from
 * JSON.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only links is var, and it is nullable, so the list can be replaced or be absent after parsing.
 */
data class ContactSupportLegalItems(
        @JsonProperty("label")
        val label: String?,
        @JsonProperty("icon_url")
        val iconUrl: String?,
        @JsonProperty("links")
        var links: List<ContactSupportLegalItemLinks>?
)
