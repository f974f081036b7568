/*
 * Bare Event subclass; its payload can be any object at all.
 */
package via.rider.statemachine.events.map

import via.statemachine.Event

class ClickDismissPoiSelectionAnimationFinishedEvent : Event<Any>()
