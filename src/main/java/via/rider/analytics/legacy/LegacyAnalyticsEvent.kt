package via.rider.analytics.legacy

import via.analytics.events.EventType
import via.analytics.tracker.event.BaseAnalyticsEvent

/**
 * An event built from a name, a type and a parameter map, sent to Mixpanel. Null values are left
 * out.
 */
class LegacyAnalyticsEvent @JvmOverloads constructor(
    override val name: String,
    override val type: EventType? = EventType.Other,
    parameters: Map<String, String?>? = null,
) : BaseAnalyticsEvent(null) {

    constructor(name: String, type: EventType?, parameters: () -> Map<String, String?>) :
        this(name, type, parameters())

    init {
        parameters?.forEach { (key, value) -> if (value != null) this.parameters[key] = value }
    }
}
