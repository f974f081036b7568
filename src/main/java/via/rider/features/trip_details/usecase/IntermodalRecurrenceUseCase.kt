/*
 * Combines a feature check, the ride's recurring series type and whether the ride is intermodal
 * into one yes-or-no answer for intermodal recurrence.
 */
package via.rider.features.trip_details.usecase

import via.rider.features.timeslots.usecase.RecurringInIntegratedTransitUseCase
import via.rider.frontend.entity.ride.recurring.RecurringType

class IntermodalRecurrenceUseCase(
    private val isRecurringIntermodalEnabledUseCase: RecurringInIntegratedTransitUseCase
) {
    fun shouldUseIntermodalRecurrence(
        recurringSeriesType: RecurringType?,
        isIntermodalRide: Boolean
    ): Boolean {
        // A null type or OT counts as not recurring.
        val isRecurrent = recurringSeriesType != null && recurringSeriesType != RecurringType.OT
        return isRecurringIntermodalEnabledUseCase.isRecurringInIntegratedTransitEnabled() && isRecurrent && isIntermodalRide
    }
}
