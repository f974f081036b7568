package via.rider.statemachine.viewaction

import via.statemachine.Event

/**
 * The event a dialog button dispatches, with its payload.
 */
data class ButtonViewActionPayload(
    val eventClass: Class<out Event<*>>,
    val payload: Any? = null,
)
