/*
 * The "auto_refill_opened" event under ANALYTICS consent with the Mixpanel and Braze providers;
 * its only parameter is the optional origin text.
 */
package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class AutoRefillOpenedEvent(
    origin: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "auto_refill_opened"

    init {
        parameters["origin"] = stringOrNull(origin)
    }
}
