/*
 * A marker event with no fields, told apart from LogoutRequestedEvent only by its class.
 */
package via.rider.eventbus.event

class LogoutEvent
