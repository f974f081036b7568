/*
 * Compares a new and an old set of map elements by their `id` and sorts each model into added,
 * removed or updated. Models present in both sets with equal content are left out, so they appear
 * in none of the groups.
 */
package via.rider.features.map

object MapElementsDiffer {

    fun diff(
        newModels: MapElementsModelsContainer,
        oldModels: MapElementsModelsContainer,
    ): MapElementsDiff {

        // Keying by id means duplicate ids within one container collapse to the last model with
        // that id.
        val newMap = newModels.models.associateBy { it.id }
        val oldMap = oldModels.models.associateBy { it.id }

        val newIds = newMap.keys
        val oldIds = oldMap.keys

        val addedIds = newIds subtract oldIds
        val removedIds = oldIds subtract newIds

        // These ids exist on both sides, but only the ones whose models differ by `equals` are
        // reported as updated.
        val maybeUpdatedIds = newIds.intersect(oldIds)

        val addedModels = addedIds.mapNotNull { newMap[it] }
        val removedModels = removedIds.mapNotNull { oldMap[it] }

        // Keeps the new version when content changed: old ("a", lat 1) and new ("a", lat 2) yields
        // the new model; identical models yield nothing.
        val updatedModels = maybeUpdatedIds.mapNotNull { id ->
            newMap[id]?.takeIf { it != oldMap[id] }
        }

        return MapElementsDiff(
            added = MapElementsModelsContainer(addedModels),
            removed = MapElementsModelsContainer(removedModels),
            updated = MapElementsModelsContainer(updatedModels)
        )
    }
}
