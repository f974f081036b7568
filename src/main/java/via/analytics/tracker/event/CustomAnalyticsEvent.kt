package via.analytics.tracker.event

import via.analytics.tracker.base.AnalyticsProviderType
import via.sdk.consentmanager.ConsentType

/**
 * Base for one-off events whose name, parameters and type are given by overriding.
 */
abstract class CustomAnalyticsEvent(
    consentTypes: Set<ConsentType>?,
    targetProviders: Set<AnalyticsProviderType>,
) : BaseAnalyticsEvent(consentTypes, targetProviders)
