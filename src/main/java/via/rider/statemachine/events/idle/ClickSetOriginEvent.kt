/*
 * A set origin click carrying a ClickSetOriginEventPayload; SearchEventHandler accepts it in idle
 * states.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.statemachine.Event

class ClickSetOriginEvent : Event<ClickSetOriginEventPayload>()
