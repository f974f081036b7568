/*
 * A marker event with no fields; it carries no ride identifier or details.
 */
package via.rider.eventbus.event

class RideStartedEvent
