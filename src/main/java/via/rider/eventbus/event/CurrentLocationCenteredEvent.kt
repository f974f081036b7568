/*
 * A marker event with no fields; its type alone is what receivers match.
 */
package via.rider.eventbus.event

class CurrentLocationCenteredEvent
