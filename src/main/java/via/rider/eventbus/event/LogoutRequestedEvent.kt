/*
 * A marker event with no fields, told apart from LogoutEvent only by its class.
 */
package via.rider.eventbus.event

class LogoutRequestedEvent
