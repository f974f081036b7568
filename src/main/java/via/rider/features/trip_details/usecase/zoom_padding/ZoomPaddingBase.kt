package via.rider.features.trip_details.usecase.zoom_padding

import via.rider.features.map.Identifiable
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.zoom_button.MarkerSizeCalculator

/**
 * Shared padding logic for the zoom calculators. Subclasses can override computePadding to choose
 * which models count.
 */
open class ZoomPaddingBase(private val mapElementsSizeAdapter: MarkerSizeCalculator) {
    // Largest marker half-width among the models, capped at maxOffset; 0 when there are no models.
    fun maxPaddingOf(models: List<Identifiable>, maxOffset: Int): Int =
        models.maxOfOrNull { mapElementsSizeAdapter.getHalfWidth(it) }
            ?.coerceAtMost(maxOffset) ?: 0

    /**
     * By default every model in the container counts.
     */
    open fun computePadding(mapElementsModelsContainer: MapElementsModelsContainer, maxOffset: Int): Int =
        maxPaddingOf(mapElementsModelsContainer.models, maxOffset)
}
