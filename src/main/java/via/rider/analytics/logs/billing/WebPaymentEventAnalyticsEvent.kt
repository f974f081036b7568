package via.rider.analytics.logs.billing

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * An event reported by a web payment page, under the page's own name and attributes.
 */
class WebPaymentEventAnalyticsEvent(
    override val name: String,
    attributes: Map<String, Any?>,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {

    init {
        attributes.forEach { (key, value) -> parameters[key] = value.toString() }
    }
}
