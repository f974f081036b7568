/*
 * A marker event without fields; only its type carries meaning to receivers.
 */
package via.rider.eventbus.event

class BuyMoreRidesEvent
