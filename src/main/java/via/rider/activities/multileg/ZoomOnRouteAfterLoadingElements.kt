/*
 * Decides whether to zoom onto the route: true once any map element exists.
 */
package via.rider.activities.multileg

import via.rider.features.map.MapElementsModelsContainer

internal class ZoomOnRouteAfterLoadingElements {
    suspend operator fun invoke(models: MapElementsModelsContainer): Boolean {
        return models.models.isNotEmpty()
    }
}
