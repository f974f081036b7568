package via.analytics.tracker.usecases

import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.base.AnalyticsProvider
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent

/**
 * An event goes to the providers it targets; events that name no providers go to Mixpanel only.
 */
class EligibilityUseCase {
    fun isEligible(event: AnalyticsEvent, provider: AnalyticsProvider): Boolean {
        val targets = (event as? BaseAnalyticsEvent)?.targetProviders ?: defaultProviders
        return provider.providerType in targets
    }

    private companion object {
        val defaultProviders = setOf(AnalyticsProviderType.Mixpanel)
    }
}
