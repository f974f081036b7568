/*
 * Lists the rides of recurring series with a pricing message, the series themselves, and status
 * display info.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.infra.frontend.response.BaseResponse

/**
 * Both series and rides are nullable lists that default to null. The edit-button flag defaults to
 * false, and its JVM getter is shouldDisableEditRideButton, so a missing flag leaves editing
 * enabled.
 */
data class PrescheduledRecurringSeriesRidesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("pricing_message") val pricingMessage: String? = null,
    @JsonProperty("prescheduled_recurring_series_rides") val prescheduledRecurringSeriesRides: List<PrescheduledRecurringSeriesRide>? = null,
    @JsonProperty("prescheduled_recurring_series") val prescheduledRecurringSeries: List<PrescheduledRecurringSeries>? = null,
    @JsonProperty("disable_edit_ride_button") @get:JvmName("shouldDisableEditRideButton") val shouldDisableEditRideButton: Boolean = false,
    @JsonProperty("display_status_info_list") val displayStatusInfoList: List<DisplayStatusInfo>? = null,
) : BaseResponse(uuid)
