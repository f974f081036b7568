package via.rider.features.multiple_city_env.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import via.rider.features.service_area.model.ServicePolygon
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

/**
 * In a multi-city environment, switches the active city when the chosen origin lies in a service
 * polygon of another city: each new origin is matched to its polygon, and when that polygon's city
 * differs from the current one, [onCityChangeRequired] is called with the origin so the city is
 * fetched for it. Origins outside every polygon, or polygons with no city, change nothing.
 */
class UpdateActiveCityByPolygonDelegate(
    private val selectionRepository: OriginDestinationUserSelectionRepository,
    private val onCityChangeRequired: (ViaLatLng) -> Unit,
    private val currentCityProvider: () -> CityInfo?,
    private val polygonProvider: (ViaLatLng) -> ServicePolygon?,
) : CoroutineDelegate {

    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        scope.launch {
            selectionRepository.getOriginLocationFlow()
                .filterNotNull()
                .distinctUntilChanged()
                .collect { origin -> updateCityIfNeeded(origin) }
        }
    }

    private fun updateCityIfNeeded(origin: ViaLatLng) {
        val polygonCityId = polygonProvider(origin)?.cityId ?: return
        if (polygonCityId == 0L) {
            return
        }
        val currentCityId = currentCityProvider()?.cityId
        if (currentCityId != polygonCityId) {
            logger.debug("Origin is in city $polygonCityId, active city is $currentCityId: updating")
            onCityChangeRequired(origin)
        }
    }

    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(UpdateActiveCityByPolygonDelegate::class.java)
    }
}
