/*
 * Models the recurring-ride option as usable, hidden, or shown disabled with a message.
 */
package via.rider.features.booking_flow.ui.schedule.entities

sealed class RecurringRideAvailability {

    data object RecurringRideActive : RecurringRideAvailability()

    data object RecurringRideHidden : RecurringRideAvailability()

    data class RecurringRideDisabled(
        val message: String
    ) : RecurringRideAvailability()
}
