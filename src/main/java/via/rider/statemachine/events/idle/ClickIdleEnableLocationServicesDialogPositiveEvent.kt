/*
 * A positive answer to the location dialog; IdleEventHandler returns to the previous state.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

class ClickIdleEnableLocationServicesDialogPositiveEvent : Event<Any>()
