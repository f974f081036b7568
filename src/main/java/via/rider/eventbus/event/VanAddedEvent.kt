/*
 * A marker event with no fields; it carries no van or position data.
 */
package via.rider.eventbus.event

class VanAddedEvent
