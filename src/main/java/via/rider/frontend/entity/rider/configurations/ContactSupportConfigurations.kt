/*
 * Holds the contact-support settings read from JSON: a header text, the support items and a list
 * of legal entries, each declared nullable so an absent part stays null.
 */
package via.rider.frontend.entity.rider.configurations

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.support.account.ContactSupportItems
import via.rider.frontend.entity.support.account.ContactSupportLegalItems

@StabilityInferred(0)
data class ContactSupportConfigurations(
    @JsonProperty("header") val header: String?,
    @JsonProperty("contact_support_items") val contactSupportItems: ContactSupportItems?,
    @JsonProperty("legal_items") val legalItems: List<ContactSupportLegalItems>?
)
