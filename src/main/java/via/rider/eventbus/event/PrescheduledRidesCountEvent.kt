/*
 * Carries a ride count as a plain Int; no range is enforced.
 */
package via.rider.eventbus.event

data class PrescheduledRidesCountEvent(val count: Int)
