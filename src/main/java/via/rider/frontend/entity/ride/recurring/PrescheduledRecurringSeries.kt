/*
 * Wraps a prescheduled recurring series with its id, sub service and ride count, the count
 * defaulting to 0.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PrescheduledRecurringSeries(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("prescheduled_recurring_series_details") val prescheduledRecurringSeriesDetails: PrescheduledRecurringSeriesDetails? = null,
    @JsonProperty("sub_service") val subService: String? = null,
    @JsonProperty("rides_number") val ridesNumber: Int = 0
) : Serializable {
    @JsonIgnore
    fun isEmpty(): Boolean = prescheduledRecurringSeriesDetails == null
}
