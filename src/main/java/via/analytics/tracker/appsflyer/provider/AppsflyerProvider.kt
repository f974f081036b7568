/*
 * Maps the tracker's calls onto the process-wide AppsFlyer instance, which is looked up again on
 * each use.
 */
package via.analytics.tracker.appsflyer.provider

import android.content.Context
import com.appsflyer.AppsFlyerLib
import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.AnalyticsIdentityParams

/**
 * Sends events through the AppsFlyer SDK. While the SDK is stopped it drops them itself.
 */
class AppsflyerProvider(private val context: Context) : AnalyticsProvider {

    private val appsFlyer: AppsFlyerLib
        get() = AppsFlyerLib.getInstance()

    override val providerType = AnalyticsProviderType.Appsflyer

    fun getAppsflyerUid(): String? = appsFlyer.getAppsFlyerUID(context)

    override fun track(event: AnalyticsEvent) {
        // The String map is copied into a HashMap<String, Any>, the type logEvent takes.
        appsFlyer.logEvent(context, event.name, HashMap<String, Any>(event.parameters))
    }

    override fun setUserAttributes(userAttributes: Map<String, Any?>) {
        // Null values are dropped before the map is handed over, so {a=1, b=null} sends {a=1}.
        appsFlyer.setAdditionalData(HashMap(userAttributes.filterValues { it != null }.mapValues { it.value as Any }))
    }

    override fun login(loginParams: AnalyticsIdentityParams) {
        appsFlyer.setCustomerUserId(loginParams.userIdentifier)
        loginParams.email?.let { appsFlyer.setUserEmails(it) }
    }

    override fun logout() {
        // Logout only clears the customer id; emails set at login are left as they are.
        appsFlyer.setCustomerUserId(null)
    }
}
