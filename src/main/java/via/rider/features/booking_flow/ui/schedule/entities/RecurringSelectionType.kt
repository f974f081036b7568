/*
 * Lists the recurrence choices a schedule can offer: one-time rides only, groups of selectable
 * days, or preset recurring intervals.
 */
package via.rider.features.booking_flow.ui.schedule.entities

import via.rider.features.booking_flow.usecases.RecurringDay
import via.rider.frontend.entity.ride.recurring.RecurringOption

sealed interface RecurringSelectionType {

    data object OnTimeOnlyRides : RecurringSelectionType

    data class CustomRecurringDaySelectionType(
        val recurringDaysGroups: List<List<RecurringDay>>
    ) : RecurringSelectionType

    data class PreDefinedRecurringInterval(
        val availableRecurringIntervals: List<RecurringOption>
    ) : RecurringSelectionType
}
