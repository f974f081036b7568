/*
 * A marker event with no fields; it carries no route or coordinates.
 */
package via.rider.eventbus.event

class ShowWalkingRouteEvent
