/*
 * Holds one luggage option's count and bounds, derives whether an item can be added or removed,
 * and turns the current count into a network selection marked as participating.
 */
package via.rider.features.passengers_and_luggage.model

import via.rider.features.passengers_and_luggage.network.OptionSelectionRequest

data class LuggageOptionSelection(
    val id: Long,
    val title: String,
    val subTitle: String?,
    val minCount: Int,
    val maxCount: Int,
    val currentLuggageCount: Int,
    val totalLuggageCapacity: Int
) {
    /**
     * Zero capacity blocks adding even when the count is 0; otherwise the count must stay below
     * maxCount.
     */
    val canAddLuggage: Boolean
        get() = totalLuggageCapacity > 0 && currentLuggageCount < maxCount

    val canRemoveLuggage: Boolean
        get() = currentLuggageCount > minCount

    fun toNetworkRequest(): OptionSelectionRequest {
        return OptionSelectionRequest(
            id = id,
            count = currentLuggageCount,
            participate = true
        )
    }
}
