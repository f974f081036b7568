package via.rider.analytics.logs.menu

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.model.NavigationDrawerItem
import via.sdk.consentmanager.ConsentType

/**
 * A side menu item was clicked, while boarded on a ride or not.
 */
class MenuItemClickLog(
    item: NavigationDrawerItem?,
    isBoarded: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "menu_item_click"

    init {
        parameters["menu_item"] = stringOrNull(item?.type)
        parameters["is_boarded"] = isBoarded.toString()
    }
}
