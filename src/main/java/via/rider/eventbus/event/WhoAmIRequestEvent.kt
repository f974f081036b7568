/*
 * A marker event with no fields; it carries no account or request data.
 */
package via.rider.eventbus.event

class WhoAmIRequestEvent
