/*
 * A marker event with no fields; its instances differ only by identity.
 */
package via.rider.eventbus.event

class SessionRequestEvent
