/*
 * A marker event with no fields; it holds no timer value or duration.
 */
package via.rider.eventbus.event

class ProposalTimerEvent
