/*
 * Marks the email verification refresh as finished, with an Any payload.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

class ClickRefreshEmailVerificationFinishedEvent : Event<Any>()
