/*
 * A marker event with no fields; as a plain class, equals falls back to identity.
 */
package via.rider.eventbus.event

class CloseSearchingForDriverScreenEvent
