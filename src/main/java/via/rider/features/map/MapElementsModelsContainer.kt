/*
 * Wraps an ordered list of identifiable map models and exposes typed views of it as paths, markers
 * and arcs. Each view is filtered once by runtime type on first access and then cached. A model
 * that implements more than one of these types shows up in each matching view. Equality and
 * hashing depend only on the model list, including its order.
 */
package via.rider.features.map

class MapElementsModelsContainer(
    val models: List<Identifiable> = emptyList(),
) {
    /**
     * Computed lazily and cached; because `models` is a read-only `val`, the cached list stays
     * consistent with it.
     */
    val paths: List<MapPath> by lazy { filterPaths(this) }

    val markers: List<MapMarker> by lazy { filterMarkers(this) }

    val arcs: List<RouteSegment> by lazy { filterArcs(this) }

    /**
     * Builds a fresh container from the given list alone; nothing from this container is carried
     * over.
     */
    fun withModels(models: List<Identifiable>) = MapElementsModelsContainer(models)

    /**
     * Concatenates this list with the other's, keeping order and duplicates; a null `other` just
     * copies this container's models.
     */
    operator fun plus(other: MapElementsModelsContainer?): MapElementsModelsContainer {
        return MapElementsModelsContainer(
            models = models + (other?.models ?: emptyList())
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapElementsModelsContainer) return false

        if (models != other.models) return false

        return true
    }

    override fun hashCode(): Int {
        return models.hashCode()
    }

    override fun toString(): String {
        return "MapElementsModelsContainer(models=$models)"
    }


    companion object {

        private fun filterMarkers(container: MapElementsModelsContainer): List<MapMarker> {
            return container.models.filterIsInstance<MapMarker>()
        }

        private fun filterPaths(container: MapElementsModelsContainer): List<MapPath> {
            return container.models.filterIsInstance<MapPath>()
        }

        private fun filterArcs(container: MapElementsModelsContainer): List<RouteSegment> {
            return container.models.filterIsInstance<RouteSegment>()
        }

    }
}
