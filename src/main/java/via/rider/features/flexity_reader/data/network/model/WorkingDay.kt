/*
 * Jackson-mapped working day whose string key is mapped once, at construction, to a DayOfWeek day
 * type.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.components.timepicker.timeslots.DayOfWeek

/**
 * As a body property, dayType is left out of equals, hashCode and toString, and copy recomputes it
 * from the new key.
 */
data class WorkingDay(
    @JsonProperty("key") val key: String?,
    @JsonProperty("display_name") val displayName: String?,
    @JsonProperty("is_active") val isActive: Boolean?
) {
    /**
     * Day type parsed from the key; null when the key is not a known day
     */
    val dayType: DayOfWeek.DayType? = parseDayType(key)

    private fun parseDayType(key: String?): DayOfWeek.DayType? {
        // Matching is exact and case-sensitive, so "Monday", any other string or a null key gives
        // null.
        return when (key) {
            "saturday" -> DayOfWeek.DayType.Saturday
            "friday" -> DayOfWeek.DayType.Friday
            "monday" -> DayOfWeek.DayType.Monday
            "tuesday" -> DayOfWeek.DayType.Tuesday
            "sunday" -> DayOfWeek.DayType.Sunday
            "wednesday" -> DayOfWeek.DayType.Wednesday
            "thursday" -> DayOfWeek.DayType.Thursday
            else -> null
        }
    }
}
