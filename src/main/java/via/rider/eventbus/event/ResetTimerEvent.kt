/*
 * A marker event with no fields; it carries no new timer value.
 */
package via.rider.eventbus.event

class ResetTimerEvent
