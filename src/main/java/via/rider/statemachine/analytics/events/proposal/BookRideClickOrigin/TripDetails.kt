package via.rider.statemachine.analytics.events.proposal.BookRideClickOrigin

import via.statemachine.Event

class TripDetails : Event<Any>()
