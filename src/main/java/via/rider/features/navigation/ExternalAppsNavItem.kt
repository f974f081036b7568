/*
 * Holds an optional app package name and web url for an external launch.
 */
package via.rider.features.navigation

data class ExternalAppsNavItem(
    val packageName : String?,
    val webUrl: String?
): NavigationItem()
