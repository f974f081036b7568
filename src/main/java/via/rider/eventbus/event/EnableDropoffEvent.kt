/*
 * A marker event with no fields; receivers act on its type, not on content.
 */
package via.rider.eventbus.event

class EnableDropoffEvent
