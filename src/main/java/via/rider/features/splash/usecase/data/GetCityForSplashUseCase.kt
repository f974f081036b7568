/*
 * Supplies the rider's city during splash, either fetched now or taken from the cache with a
 * background refresh. execute calls CityRepository and stores the answer in CityManager when
 * forced, when no city is held, or when needsRefresh returns false. Otherwise it triggers the
 * GetCity worker and returns true at once. Any exception is logged and returns false.
 */
package via.rider.features.splash.usecase.data

import javax.inject.Inject
import via.rider.AppConstants
import via.rider.features.city.CityManager
import via.rider.features.common.repository.CityRepository
import via.rider.features.splash.usecase.ApplicationComponentBase
import via.rider.features.splash.usecase.WorkerType
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger

class GetCityForSplashUseCase @Inject constructor(
    private val cityManager: CityManager,
    private val cityRepository: CityRepository,
    private val workerTriggerUseCase: ApplicationComponentBase,
) {
    private val logger = ViaLogger.getLogger(GetCityForSplashUseCase::class.java)

    private fun hasCity() = cityManager.city != null

    /**
     * True only when the manager reports valid and the cached id is neither Long.MIN_VALUE nor
     * NO_ID; a null NO_ID skips that last check.
     */
    private fun needsRefresh(): Boolean {
        if (cityManager.isValid() && cityManager.cityId != Long.MIN_VALUE) {
            val cachedCityId = cityManager.cityId
            val noId = AppConstants.LongConstants.NO_ID
            if (noId == null || cachedCityId != noId) {
                return true
            }
        }
        return false
    }

    suspend fun execute(
        location: ViaLatLng?,
        forceCall: Boolean = false,
    ): Boolean {
        try {
            if (forceCall || !hasCity() || !needsRefresh()) {
                val response = cityRepository.getCity(location)
                cityManager.setCity(response.cityInfo)
                return response.cityInfo != null
            } else {
                // Cached city is usable; refresh it in the background
                workerTriggerUseCase.trigger(WorkerType.GetCity)
                return true
            }
        } catch (e: Exception) {
            logger.warning(e.toString())
            return false
        }
    }
}
