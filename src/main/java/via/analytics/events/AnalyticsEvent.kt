package via.analytics.events

/**
 * An event sent to the analytics providers: its name, its text parameters and its type.
 */
abstract class AnalyticsEvent {
    abstract val name: String

    open val parameters: HashMap<String, String> = HashMap()

    open val type: EventType?
        get() = EventType.Other
}
