/*
 * Builds the "account_access" event from the source screen's text, the optional persona and the
 * discount flag, under the ANALYTICS consent type.
 */
package via.rider.analytics.logs.account

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.person.PersonaInfo
import via.sdk.consentmanager.ConsentType

/**
 * The account's payment screen was opened for [persona].
 */
class AccountAccessEvent(
    source: AccessFromScreenEnum,
    persona: PersonaInfo?,
    hasDiscounts: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "account_access"

    init {
        parameters["access_from_screen"] = source.value
        // A null persona or persona type passes null to stringOrNull instead of failing; otherwise
        // the persona type's enum name is sent.
        parameters["profile_type"] = stringOrNull(persona?.personaType?.name)
        parameters["has_discounts"] = hasDiscounts.toString()
    }
}
