/*
 * A marker event with no fields and no state; its class is its message.
 */
package via.rider.eventbus.event

class DropoffEvent
