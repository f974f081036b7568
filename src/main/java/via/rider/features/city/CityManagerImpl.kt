/*
 * Keeps the city in a state flow that is seeded from the cache when the manager is built, so
 * readers and collectors see the saved city at once.
 */
package via.rider.features.city

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.splash.usecase.cache.CityDataCache
import via.rider.frontend.entity.location.CityInfo

/** Keeps the city in memory and in [cityDataCache], so it survives a restart. */
class CityManagerImpl(private val cityDataCache: CityDataCache) : CityManager {
    private val cityFlow = MutableStateFlow(cityDataCache.getCity())

    override fun getCity(): CityInfo? = cityFlow.value

    override fun setCity(city: CityInfo?) {
        cityDataCache.saveCity(city)
        // A state flow skips values equal to the current one, so storing an equal city again wakes
        // no collectors.
        cityFlow.value = city
    }

    override fun getCityInfoFlow(): StateFlow<CityInfo?> = cityFlow

    override fun lastRefreshTime(): Long = cityDataCache.getSavedAt()
}
