/*
 * Holds one passenger option's count and bounds, derives whether a passenger can be added or
 * removed, and turns the current count into a network selection with participate set to false.
 */
package via.rider.features.passengers_and_luggage.model

import via.rider.features.passengers_and_luggage.network.OptionSelectionRequest

data class PassengerOptionSelection(
    val id: Long,
    val title: String,
    val subTitle: String?,
    val minCount: Int,
    val maxCount: Int,
    val currentPassengersCount: Int,
    val totalPassengerCapacity: Int,
) {
    /**
     * Zero capacity blocks adding whatever the count is; otherwise the count must stay below
     * maxCount, so count 2 with maxCount 2 gives false.
     */
    val canAddPassenger: Boolean
        get() = totalPassengerCapacity > 0 && currentPassengersCount < maxCount

    val canRemovePassenger: Boolean
        get() = currentPassengersCount > minCount

    fun toNetworkRequest(): OptionSelectionRequest {
        return OptionSelectionRequest(
            id = id,
            count = currentPassengersCount,
            participate = false
        )
    }
}
