/*
 * Jackson-mapped model of one weekday in the recurring-ride picker. It uses Monday=1 through
 * Sunday=7 numbering, the same scheme Joda's withDayOfWeek uses. The DayType enum and the name
 * lookup follow the same numbering, so an index can move between them without conversion.
 */
package via.rider.components.timepicker.timeslots

import androidx.compose.runtime.internal.StabilityInferred

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

@StabilityInferred(parameters = 0)
data class DayOfWeek(
    @JsonProperty("index") val index: Int?,
    @JsonProperty("letter") val letter: String?,
    @JsonProperty("name") val name: String?,
    @JsonProperty("isSelected") var selected: Boolean? = false,
    @JsonProperty("isStartDay") var isStartDay: Boolean? = false,
    @JsonProperty("isOperating") var isOperating: Boolean? = true
) {
    enum class DayType(val index: Int) : Serializable {
        /**
         * Sunday is declared first but has index 7, so ordinal and index disagree; use index, not
         * ordinal.
         */
        Sunday(7), Monday(1), Tuesday(2), Wednesday(3), Thursday(4), Friday(5), Saturday(6)
    }

    companion object {
        private val DAY_NAMES: Map<Int, String> = mapOf(
            1 to "Monday", 2 to "Tuesday", 3 to "Wednesday", 4 to "Thursday", 5 to "Friday", 6 to "Saturday", 7 to "Sunday"
        )

        /**
         * Returns null for any id outside 1..7.
         */
        fun getDayNameById(id: Int): String? {
            return DAY_NAMES[id]
        }
    }

    fun getDisplayName(): String? {
        // A null index gives a null name.
        return index?.let { index ->
            val pattern = "EEEE" // Full day name format
            val formatter = DateTimeFormat.forPattern(pattern)
            // Joda moves today to that weekday in the current week; an index outside 1..7 makes
            // Joda throw. Example: index 3 gives this week's Wednesday, printed in the default
            // locale as "Wednesday" for English.
            val dayOfWeek = LocalDate.now().withDayOfWeek(index)
            formatter.print(dayOfWeek.toDate().time.toLong())
        }
    }

    override fun toString(): String {
        return "DayOfWeek(index=$index, letter='$letter', name='$name', selected=$selected, isStartDay=$isStartDay, isOperating=$isOperating)"
    }
}
