/*
 * Records a legal_link_click event under ANALYTICS consent with the source, the link's identifier
 * and address, and the user identifier, each formatted through stringOrNull.
 */
package via.rider.analytics.logs.support

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class LegalLinkClick(
    source: String?,
    linkId: String?,
    linkUrl: String?,
    userId: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "legal_link_click"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["link_id"] = stringOrNull(linkId)
        parameters["link_url"] = stringOrNull(linkUrl)
        parameters["user_id"] = stringOrNull(userId)
    }
}
