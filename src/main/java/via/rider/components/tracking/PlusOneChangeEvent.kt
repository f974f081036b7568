/*
 * Wraps caller-supplied plus-one change attributes as the parameters of a plus_one_change
 * analytics event, handed to the given providers and tied to operational consent.
 */
package via.rider.components.tracking

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class PlusOneChangeEvent(attributes: Map<String, String>, providers: Set<AnalyticsProviderType>) :
    BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), providers) {
    override val name = "plus_one_change"

    init {
        parameters.putAll(attributes)
    }
}
