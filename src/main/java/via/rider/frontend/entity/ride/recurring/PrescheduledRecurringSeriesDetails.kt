/*
 * Describes what a recurring series repeats: its endpoints, passenger count, extra passenger
 * types, travel reason, series type and day names.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.EnteredLocation
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.frontend.entity.rider.PlusOneType

data class PrescheduledRecurringSeriesDetails(
    @JsonProperty("origin") val origin: EnteredLocation? = null,
    @JsonProperty("destination") val destination: EnteredLocation? = null,
    @JsonProperty("passengers") val passengers: Int? = null,
    @JsonProperty("recurring_series_type") val recurringSeriesType: RecurringType? = null,
    @JsonProperty("plus_one_types") val plusOneTypes: List<PlusOneType>? = null,
    @JsonProperty("travel_reason") val travelReason: TravelReasonDetails? = null,
    @JsonProperty("recurring_days") val recurringDays: List<String>? = null
) : Serializable {
    @JsonIgnore
    fun isSingleRide(): Boolean = recurringSeriesType == null || recurringSeriesType == RecurringType.OT
}
