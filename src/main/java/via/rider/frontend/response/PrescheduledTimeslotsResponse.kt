/*
 * Configures the prescheduled time picker. It holds the opening timestamps of timeslots, their
 * format and duration, the method, selector and button texts, recurring series options, and the
 * operating days as DayOfWeek.DayType values.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.components.timepicker.timeslots.DayOfWeek
import via.rider.frontend.entity.ride.recurring.RecurringOption
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType
import via.rider.infra.frontend.response.BaseResponse

/**
 * timeslot_format_type defaults to START_TIME when not sent. allow_empty_end_date_timestamp and
 * predetermined_single_timeslot default to false. The opening timestamps, duration and days-ahead
 * limit default to null, so a missing value is not read as zero.
 */
data class PrescheduledTimeslotsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("timeslot_opening_ts") val timeslotOpeningTs: List<Long>? = null,
    @JsonProperty("timeslot_format_type") val timeslotFormatType: TimeslotFormatType = TimeslotFormatType.START_TIME,
    @JsonProperty("timeslot_duration_sec") val timeslotDurationSec: Long? = null,
    @JsonProperty("timeslot_method") val timeSlotMethod: String? = null,
    @JsonProperty("prescheduled_selector_header") val prescheduledSelectorHeader: String? = null,
    @JsonProperty("prescheduled_selector_sub_header") val prescheduledSelectorSubHeader: String? = null,
    @JsonProperty("prescheduled_selector_call_to_action") val prescheduledSelectorCallToAction: String? = null,
    @JsonProperty("prescheduled_selection_button_text") val prescheduledSelectionButtonText: String? = null,
    @JsonProperty("series_types") val seriesTypes: List<RecurringOption>? = null,
    @JsonProperty("operating_days") val operatingDays: List<DayOfWeek.DayType>? = null,
    @JsonProperty("allow_empty_end_date_timestamp") val isAllowEmptyEndDateTimestamp: Boolean = false,
    @JsonProperty("predetermined_single_timeslot") val isPredeterminedSingleTimeslot: Boolean = false,
    @JsonProperty("days_ahead_to_prevent_recurring_rides") val daysAheadToPreventRecurringRides: Int? = null,
) : BaseResponse(uuid)
