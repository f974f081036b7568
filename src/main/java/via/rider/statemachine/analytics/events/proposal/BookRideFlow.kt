package via.rider.statemachine.analytics.events.proposal

import via.statemachine.Event

class BookRideFlow : Event<Any>()
