/*
 * Describes one rider constraint read from JSON and derives how many rides are left under it.
 * Every field is nullable, the keys come from the companion constants, and start and end are read
 * through DateDeserializer. remainingRides is left out of JSON; for example, limit 3 with usage 1
 * gives 2, and limit 2 with usage 5 gives 0.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

import java.io.Serializable
import java.util.Date

data class RiderConstraint(
    @JsonProperty(PARAM_ID)
    val id: String?,

    @JsonProperty(PARAM_LIMIT)
    val limit: Int?,

    @JsonProperty(PARAM_USAGE)
    val usage: Int?,

    @JsonProperty(PARAM_CONSTRAINT_TYPE)
    val constraintType: ConstraintType?,

    @JsonProperty(PARAM_START)
    @JsonDeserialize(using = DateDeserializer::class)
    val start: Date?,

    @JsonProperty(PARAM_END)
    @JsonDeserialize(using = DateDeserializer::class)
    val end: Date?
) : Serializable {

    /**
     * These are compile-time constants because the constructor's JsonProperty annotations refer to
     * them, so each key is spelled in one place.
     */
    companion object {
        const val PARAM_ID = "id"
        const val PARAM_LIMIT = "limit"
        const val PARAM_USAGE = "usage"
        const val PARAM_CONSTRAINT_TYPE = "constraint_type"
        const val PARAM_START = "start"
        const val PARAM_END = "end"
    }

    // Limit minus usage (missing values count as 0), never below 0.
    @JsonIgnore
    val remainingRides: Int = ((limit ?: 0) - (usage ?: 0)).coerceAtLeast(0)
}
