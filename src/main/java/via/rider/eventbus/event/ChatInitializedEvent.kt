/*
 * A marker event with no fields; receivers react to its class alone.
 */
package via.rider.eventbus.event

class ChatInitializedEvent
