/*
 * A marker event with no fields; its class alone tells receivers what happened.
 */
package via.rider.eventbus.event

class SearchingForDriverShownEvent
