/*
 * Builds the state machine's error and transition analytics events for the DefaultAnalytics hook.
 * States and events are reported by their class's qualified name with the package prefix removed,
 * the error by its simple class name, and a null value becomes an empty string. Both are
 * Other-type events whose parameters are a new HashMap of the given map.
 */
package via.rider.statemachine.analytics

import via.analytics.events.AnalyticsEvent
import via.analytics.events.EventType
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.DefaultAnalytics

/**
 * The state machine's own analytics events, their state and event names given without the app's
 * package name.
 */
class PackageNameAnalytics(private val packageName: String) : DefaultAnalytics {

    override fun createErrorEvent(state: State<*>?, event: Event<*>?, error: Throwable?): Any =
        MachineEvent(
            "state_machine_error",
            mapOf("state" to nameOf(state), "event" to nameOf(event), "error" to (error?.javaClass?.simpleName ?: "")),
        )

    override fun createTransitionEvent(previousState: State<*>?, event: Event<*>?, newState: State<*>?): Any =
        MachineEvent(
            "state_machine_transition",
            mapOf("from_state" to nameOf(previousState), "event" to nameOf(event), "to_state" to nameOf(newState)),
        )

    /**
     * The prefix includes the trailing dot. For example, with packageName "via.rider",
     * via.rider.statemachine.states.idle.IdleState becomes statemachine.states.idle.IdleState. A
     * class outside the package keeps its full name.
     */
    private fun nameOf(value: Any?): String = value?.javaClass?.name?.removePrefix("$packageName.") ?: ""

    private class MachineEvent(override val name: String, values: Map<String, String>) : AnalyticsEvent() {
        override val parameters: HashMap<String, String> = HashMap(values)
        override val type: EventType = EventType.Other
    }
}
