package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Entity class for storing recurring ride option details
 *
 * @property type type of recurring option
 * @property title primary display text for recurring option
 * @property subTitle secondary display text for recurring option
 */
data class RecurringOption @JsonCreator constructor(
    @JsonProperty("type") @get:JsonProperty("type") val type: RecurringType,
    @JsonProperty("title") @get:JsonProperty("title") val title: String?,
    @JsonProperty("subtitle") @get:JsonProperty("subtitle") val subTitle: String?
) : Serializable {
    /**
     * @return true if recurrence type is customDaily
     */
    @get:JsonIgnore
    val isCustomDailyType: Boolean
        get() = RecurringType.CD == type

    /**
     * @return true if recurrence type is oneTime
     */
    @get:JsonIgnore
    val isOneTimeType: Boolean
        get() = RecurringType.OT == type
}
