/*
 * Scheduler CTA states: a button carrying its button state, unavailable, or hidden.
 */
package via.rider.components.components.select_location_date_cta

sealed class SchedulerCtaState {
    data class SchedulerButtonAvailableState(
        val schedulerButtonState: SchedulerButtonState,
    ) : SchedulerCtaState()

    object Unavailable : SchedulerCtaState()

    object Hidden : SchedulerCtaState()
}
