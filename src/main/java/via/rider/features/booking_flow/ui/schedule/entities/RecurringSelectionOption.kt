/*
 * Describes how the recurring-ride control is offered: not at all, as a preset interval picked by
 * index, or as a set of chosen days, with visibility derived from each variant's availability.
 */
package via.rider.features.booking_flow.ui.schedule.entities

import via.rider.features.booking_flow.usecases.RecurringDay

sealed interface RecurringSelectionOption {

    val availability: RecurringRideAvailability

    data object RecurringRideSelectionDisabled : RecurringSelectionOption {

        override val availability: RecurringRideAvailability = RecurringRideAvailability.RecurringRideHidden

    }


    data class PreDefinedRecurringIntervalSelection(
        override val availability: RecurringRideAvailability,
        val selectedRecurringOptionIndex: Int
    ) : RecurringSelectionOption

    data class CustomRecurringDaySelection(
        override val availability: RecurringRideAvailability,
        val availableRecurringDays: List<RecurringDay>,
        private val defaultSelectedRecurringDay: RecurringDay?,
        val selectedRecurringDays: List<RecurringDay>
    ) : RecurringSelectionOption {

        /**
         * Appends the default day to the chosen days and drops duplicates, keeping first
         * occurrence order; a null default adds nothing.
         */
        val distinctRecurringDays: List<RecurringDay> = (selectedRecurringDays + listOfNotNull(defaultSelectedRecurringDay)).distinct()
    }


    /**
     * Disabled options stay visible; only the hidden state is excluded.
     */
    val isVisible: Boolean
        get() = availability != RecurringRideAvailability.RecurringRideHidden

}
