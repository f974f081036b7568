/*
 * Opens whatever a navigation item points to from the given activity. An external item goes to
 * ExternalAppLauncher with its package name and web url. A remote tickets item starts
 * RemoteTicketsActivity with intent data built from its fields. A null item does nothing. The
 * class holds no state, so one instance can serve any number of calls.
 */
package via.rider.features.navigation

import javax.inject.Inject

import via.rider.activities.RiderActivity
import via.rider.activities.tickets.RemoteTicketsActivity
import via.rider.activities.tickets.RemoteTicketsActivity.RemoteTicketsActivityIntentData
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.util.ExternalAppLauncher

class NavigationLauncher @Inject constructor() {

    fun launch(activity: RiderActivity, navigationItem: NavigationItem?) {
        when (navigationItem) {
            is ExternalAppsNavItem -> {
                ExternalAppLauncher.launchAppOrUrl(
                    activity,
                    navigationItem.packageName,
                    navigationItem.webUrl
                )
            }
            is RemoteTicketsNavItem -> {
                // The source is always Booking, whatever the item's source is. The domain list is
                // copied into an ArrayList, and a null list stays null. A null proposalId becomes
                // the text "null" through the string template. isActive, stage and
                // showRemoteNavigationBar are not passed on.
                activity.startActivityWithAnimation(
                    RemoteTicketsActivity.createIntent(
                        activity.baseContext, RemoteTicketsActivityIntentData(
                            title = navigationItem.response.title,
                            url = navigationItem.response.url,
                            javaScriptAllowedDomains = navigationItem.response.javaScriptAllowedDomains?.let { ArrayList(it) },
                            source = AccessFromScreenEnum.Booking,
                            proposalId = "${navigationItem.proposalId}",
                            proposalUUID = navigationItem.proposalUUID,
                            requestId = navigationItem.requestId,
                            scheduledForNow = navigationItem.scheduledForNow
                        )
                    )
                )
            }
            // A null item is allowed and is simply ignored.
            null -> Unit
        }
    }

}
