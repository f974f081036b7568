package via.rider.statemachine.events.map

import via.statemachine.Event

class BaseMapMoveEvent : Event<Any>()
