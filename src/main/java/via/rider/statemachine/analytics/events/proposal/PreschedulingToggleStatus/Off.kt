package via.rider.statemachine.analytics.events.proposal.PreschedulingToggleStatus

import via.statemachine.Event

class Off : Event<Any>()
