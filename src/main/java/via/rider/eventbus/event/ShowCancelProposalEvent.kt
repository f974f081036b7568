/*
 * A marker event with no fields; it carries no proposal or reason data.
 */
package via.rider.eventbus.event

class ShowCancelProposalEvent
