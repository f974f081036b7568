/*
 * A marker event with no fields; it carries no address or verification details.
 */
package via.rider.eventbus.event

class EmailVerifiedEvent
