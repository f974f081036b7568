/*
 * Records the menu_load_result event under OPERATIONAL consent with a single non-nullable result
 * string.
 */
package via.rider.analytics.logs.menu

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class MenuLoadResultLog(
    result: String,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "menu_load_result"

    init {
        parameters["result"] = result
    }
}
