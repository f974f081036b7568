package via.rider.features.trip_details.model

import java.io.Serializable

enum class PickupTimeFormat { NOW, RELATIVE, ABSOLUTE }

/**
 * How the trip details show the pickup time: live or scheduled, and in which format.
 */
data class PickupTimeConfig(
    val live: Boolean,
    val format: PickupTimeFormat,
) : Serializable
