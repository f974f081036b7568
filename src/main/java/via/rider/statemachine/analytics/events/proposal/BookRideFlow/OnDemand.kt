package via.rider.statemachine.analytics.events.proposal.BookRideFlow

import via.statemachine.Event

class OnDemand : Event<Any>()
