/*
 * A marker event with no fields; its type alone carries the request.
 */
package via.rider.eventbus.event

class SuggestedProposalHideEvent
