package via.analytics.tracker.usecases

import via.analytics.events.AnalyticsEvent
import via.analytics.tracker.base.AnalyticsLogger
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentManager
import via.sdk.consentmanager.ConsentVerdict

/**
 * Lets an event through only when the consent manager allows one of its consent types. Events
 * that declare none are judged by the consent manager's defaults for their name.
 */
class ConsentFilter(
    private val consentManager: ConsentManager,
    private val logger: AnalyticsLogger,
) {
    fun isAllowed(event: AnalyticsEvent): Boolean {
        val verdict = consentManager.verify(event.name, (event as? BaseAnalyticsEvent)?.consentTypes)
        val allowed = verdict is ConsentVerdict.ConsentAllowed
        if (!allowed) {
            logger.debug("Analytics event ${event.name} dropped: $verdict")
        }
        return allowed
    }
}
