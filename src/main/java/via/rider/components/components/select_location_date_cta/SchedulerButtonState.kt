package via.rider.components.components.select_location_date_cta

import java.util.Date

/** What the home scheduler button shows: a chosen ride time, "now", "depart later", or no choice yet. */
sealed class SchedulerButtonState {
    data class ScheduledState(val dateTime: Date) : SchedulerButtonState()

    object DepartNowState : SchedulerButtonState()

    object DepartLaterOption : SchedulerButtonState()

    object UnknownState : SchedulerButtonState()
}
