/*
 * Bundles four optional type lists from a plus-one change, and recomputes every count on each read
 * through PlusOneTypesManager.countPassengers, so the counts always follow the lists held at that
 * moment.
 */
package via.rider.components.tracking

import via.rider.frontend.entity.rider.PlusOneType
import via.rider.managers.PlusOneTypesManager

/** The passenger and item types before and after a plus-one change, with their counts. */
data class PlusOneChangeInfo(
    val originalPaxTypes: List<PlusOneType>?,
    val newPaxTypes: List<PlusOneType>?,
    val originalItemsTypes: List<PlusOneType>?,
    val newItemsTypes: List<PlusOneType>?
) {
    val originalPassengersCount: Int get() = PlusOneTypesManager.countPassengers(originalPaxTypes)
    val newPassengersCount: Int get() = PlusOneTypesManager.countPassengers(newPaxTypes)
    /**
     * Item counts reuse the passenger-counting helper, applied to the item lists.
     */
    val originalItemsCount: Int get() = PlusOneTypesManager.countPassengers(originalItemsTypes)
    val newItemsCount: Int get() = PlusOneTypesManager.countPassengers(newItemsTypes)
}
