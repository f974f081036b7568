/*
 * A marker event with no fields; it carries no leg or ride identifier.
 */
package via.rider.eventbus.event

class IntermodalFirstLegFinishedEvent
