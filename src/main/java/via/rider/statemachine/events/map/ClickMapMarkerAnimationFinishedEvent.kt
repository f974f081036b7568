/*
 * Carries the MarkerClickPayload type shared with the other marker click events.
 */
package via.rider.statemachine.events.map

import via.rider.statemachine.payload.MarkerClickPayload
import via.statemachine.Event

class ClickMapMarkerAnimationFinishedEvent : Event<MarkerClickPayload>()
