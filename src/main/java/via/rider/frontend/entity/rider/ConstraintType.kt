/*
 * Lists the kinds of rider constraint and maps their JSON text to a constant.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.NullNode

enum class ConstraintType(val value: String) {
    CAP("cap"),
    ELIGIBILITY("eligibility"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Jackson calls this when reading JSON. A missing value, a JSON null or an unmatched text
         * such as "Cap" gives UNKNOWN, because the match is exact and case-sensitive.
         */
        @JvmStatic
        @JsonCreator
        fun forValue(value: JsonNode?): ConstraintType {
            return ConstraintType.entries.firstOrNull {
                value != null && value !is NullNode && it.value == value.asText()
            } ?: UNKNOWN
        }
    }
}
