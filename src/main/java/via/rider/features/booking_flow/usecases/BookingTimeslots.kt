/*
 * Provides the booking schedule helpers. They match recurring days by weekday, drop timeslot
 * responses that have no opening timestamp, and read the chosen plan and time out of a
 * BookingScheduleRide by index. When no valid timeslot is left, the filter logs an analytics event
 * and throws rather than returning an empty list.
 */
package via.rider.features.booking_flow.usecases

import hinwech.neumunster.R
import java.util.Calendar
import via.rider.ViaRiderApplication
import via.rider.analytics.UserEngagementTracking
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.ui.schedule.entities.RecurringSelectionType
import via.rider.features.common.analytics.AnalyticsEventFactory
import via.rider.features.timeslots.analytics.TimeslotsAnalytics
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.frontend.error.APIError

/**
 * Compares only Calendar.DAY_OF_WEEK, so a Monday in one week matches a Monday in any other week.
 * Days that are not selectable are skipped, and a null day gives null.
 */
internal fun findMatchingDay(list: List<RecurringDay>, day: TimeslotDay?): RecurringDay? =
    list.firstOrNull { it.isSelectable && day != null && it.day.get(Calendar.DAY_OF_WEEK) == day.day.get(Calendar.DAY_OF_WEEK) }

/**
 * Returns the first group that holds a selectable day on the same weekday, or null if no group
 * does.
 */
internal fun findMatchingDayGroup(recurringOptions: RecurringSelectionType.CustomRecurringDaySelectionType, day: TimeslotDay?) : List<RecurringDay>? =
    recurringOptions.recurringDaysGroups.firstOrNull { findMatchingDay(it, day) != null }

/**
 * Keeps a response only when its timeslotOpeningTs is neither null nor empty.
 */
fun List<PrescheduledTimeslotsResponse>.filterValidTimeslots(isOriginOutOfZone: Boolean): List<PrescheduledTimeslotsResponse> {
    val filteredTimeslots = this.filter { !it.timeslotOpeningTs.isNullOrEmpty() }
    if (filteredTimeslots.isEmpty()) {
        // The origin-zone flag picks the message; the same text goes to analytics and into the
        // thrown APIError.
        val errorStringResources = if (isOriginOutOfZone) {
            R.string.timeslotsOutOfZoneError
        } else {
            R.string.missingTimeslotsError
        }
        val errorMessage =
            ViaRiderApplication.getInstance().getLocalizedResources().getString(errorStringResources)

        UserEngagementTracking.trackEvent(
            AnalyticsEventFactory.timeslotsEvent.create(
                endpoint = "/ops/rider/proposal/prescheduled/timeslots",
                httpStatusOrErrorText = errorMessage,
                timeslotsAnalytics = TimeslotsAnalytics.forOriginZone(isOriginOutOfZone).value
            )
        )
        throw APIError(errorMessage)
    } else {
        return filteredTimeslots
    }
}

/**
 * Throws IndexOutOfBoundsException when selectedTimeslotMethodIndex is outside timeslotMethodPlans.
 */
fun BookingScheduleRide.selectedPlan() =
    rideSchedulePlan.timeslotMethodPlans[rideScheduleSelection.selectedTimeslotMethodIndex]

/**
 * selectedTimeslotTimeIndex must be within the selected plan's availableTimes.
 */
fun BookingScheduleRide.selectedTime() =
    selectedPlan().availableTimes[rideScheduleSelection.selectedTimeslotTimeIndex]
