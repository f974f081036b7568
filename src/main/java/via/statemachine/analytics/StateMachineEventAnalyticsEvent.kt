package via.statemachine.analytics

import via.statemachine.Event
import via.statemachine.State

/**
 * An analytics event about an event of type [E] handled by a state machine. Subclasses add their parameters in
 * [addAnalyticsParams]; the parameters kept for the subclass in [AnalyticsContext] are added after them.
 */
abstract class StateMachineEventAnalyticsEvent<E : Event<*>> {

    private val collected = LinkedHashMap<String, String?>()

    abstract fun getName(): String

    abstract val type: Any?

    abstract fun addAnalyticsParams(previousState: State<*>, event: E)

    fun addParameter(key: String, value: String?) {
        collected[key] = value
    }

    fun build(previousState: State<*>, event: E): Map<String, String?> {
        collected.clear()
        addAnalyticsParams(previousState, event)
        collected.putAll(AnalyticsContext.getInstance().getParametersForAnalyticsLog(javaClass))
        return collected
    }
}
