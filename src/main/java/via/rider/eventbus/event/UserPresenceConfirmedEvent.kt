/*
 * A marker event with no fields; it holds no user or timestamp data.
 */
package via.rider.eventbus.event

class UserPresenceConfirmedEvent
