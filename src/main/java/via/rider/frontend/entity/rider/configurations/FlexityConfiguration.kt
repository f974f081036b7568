/*
 * Holds ride cancellation settings, which Jackson reads through the annotated constructor: the
 * list of available cancellation reasons and a flag for enabling them.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.features.cancellation.CancellationReason

data class FlexityConfiguration @JsonCreator constructor(
    @JsonProperty("available_ride_cancellation_reasons") val availableRideCancellationReasons: List<CancellationReason>?,
    @JsonProperty("enable_ride_cancellation_reasons") val enableRideCancellationReasons: Boolean = false
)
