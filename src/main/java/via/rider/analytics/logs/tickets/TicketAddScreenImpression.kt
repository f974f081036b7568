/*
 * Records a ticket_add_screen_impression event under ANALYTICS consent. The camera permission
 * arrives as text and is sent under the key camera_permission.
 */
package via.rider.analytics.logs.tickets

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class TicketAddScreenImpression(
    source: String?,
    hasCameraPermission: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "ticket_add_screen_impression"

    init {
        parameters["source"] = stringOrNull(source)
        parameters["camera_permission"] = stringOrNull(hasCameraPermission)
    }
}
