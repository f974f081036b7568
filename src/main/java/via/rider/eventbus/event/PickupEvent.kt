/*
 * A marker event with no fields; its class alone carries the meaning.
 */
package via.rider.eventbus.event

class PickupEvent
