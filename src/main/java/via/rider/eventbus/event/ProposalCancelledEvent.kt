/*
 * A marker event with no fields; it carries no proposal identifier.
 */
package via.rider.eventbus.event

class ProposalCancelledEvent
