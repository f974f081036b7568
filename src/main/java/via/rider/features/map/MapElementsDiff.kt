/*
 * Holds the outcome of comparing two map element snapshots: models new to the map, models no
 * longer present, and models whose content changed. Equality and hashing cover all three
 * containers, so two diffs match only when each group holds equal models in the same order.
 */
package via.rider.features.map

class MapElementsDiff(
    val added: MapElementsModelsContainer,
    val removed: MapElementsModelsContainer,
    val updated: MapElementsModelsContainer,
) {

    override fun hashCode(): Int {
        var result = added.hashCode()
        result = 31 * result + removed.hashCode()
        result = 31 * result + updated.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapElementsDiff) return false

        if (added != other.added) return false
        if (removed != other.removed) return false
        if (updated != other.updated) return false

        return true
    }

    override fun toString(): String {
        return "MapElementsDiff(added=$added, removed=$removed, updated=$updated)"
    }


}
