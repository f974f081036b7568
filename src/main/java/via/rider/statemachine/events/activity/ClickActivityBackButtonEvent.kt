/*
 * A press of the activity back button, as a machine event.
 */
package via.rider.statemachine.events.activity

import via.statemachine.Event

class ClickActivityBackButtonEvent : Event<Any>()
