/*
 * AppsFlyer's dev key, and the user logged in at setup, if any.
 */
package via.analytics.tracker.appsflyer.provider

import via.analytics.tracker.event.AnalyticsIdentityParams

data class AppsflyerProviderConfig(
    val identityParams: AnalyticsIdentityParams?,
    val devKey: String,
)
