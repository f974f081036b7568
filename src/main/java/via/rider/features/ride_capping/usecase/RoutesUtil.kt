/*
 * Tells whether a drawer screen is the home search screen; null counts as not.
 */
package via.rider.features.ride_capping.usecase

import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.home_search_screen.HomeSearchDrawerScreen

object RoutesUtil {
    fun isHomeSearchDrawerScreen(screen: DrawerScreen?): Boolean = screen is HomeSearchDrawerScreen
}
