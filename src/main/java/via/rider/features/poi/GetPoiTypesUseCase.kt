/*
 * Loads POI type configurations when the POI overlay toggle is on, serving the local cache unless
 * fresh data is forced and otherwise fetching from the network and saving the result locally.
 * execute runs one fetch, or retries every 10 seconds until one succeeds.
 */
package via.rider.features.poi

import javax.inject.Inject
import kotlinx.coroutines.delay
import via.rider.AppConstants
import via.rider.features.city.CityManager
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.repository.PoiTypesLocalRepository
import via.rider.features.poi.repository.PoiTypesRepository
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.repository.LocalFeatureToggleRepository

class GetPoiTypesUseCase @Inject constructor(
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val poiTypesRepository: PoiTypesRepository,
    private val poiTypesLocalRepository: PoiTypesLocalRepository,
    private val cityManager: CityManager,
    private val subServiceRepository: SubServiceRepository
) {
    companion object {}

    suspend fun execute(
        retryForever: Boolean,
        forceFreshData: Boolean = false
    ): Boolean {
        // A failed single fetch still returns true, because fetch holds its error in the Result;
        // false comes only from exceptions outside it, such as from the toggle read or from delay.
        return try {
            if (localFeatureToggleRepository.isShowPoiOverlay()) {
                if (retryForever) {
                    fetchAndRetryUntilSuccessful(forceFreshData)
                } else {
                    fetch(forceFreshData)
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Example: a selected sub-service with a blank id falls through to the first account
     * sub-service; the result is null if that is missing or blank too.
     */
    fun resolveSubServiceId(): String? =
        subServiceRepository.getSelectedSubServiceModel()?.id?.takeIf { it.isNotBlank() }
            ?: subServiceRepository.getAccountSubServiceModels()?.firstOrNull()
                ?.id?.takeIf { it.isNotBlank() }

    private suspend fun fetch(forceFreshData: Boolean): Result<List<PlaceTypeConfiguration>> = runCatching {
        val cached = poiTypesLocalRepository.get()
        if (!forceFreshData && cached != null) return@runCatching cached
        // Throws IllegalStateException when no refresh is due, and runCatching turns it into a
        // failed Result.
        check(isRefreshDue())

        return@runCatching poiTypesRepository
            .fetchPoiTypes(resolveSubServiceId())
            .also { poiTypesLocalRepository.save(it) }
    }

    private suspend fun fetchAndRetryUntilSuccessful(forceFreshData: Boolean) {
        var fetchResult: Result<*>? = null
        while (fetchResult == null || fetchResult.isFailure) {
            fetchResult = fetch(forceFreshData)

            // The delay runs after every attempt, so even a successful fetch returns only after 10
            // seconds.
            val retryDelay = 10_000L
            delay(retryDelay)
        }
    }

    private fun isRefreshDue() =
        cityManager.isValid() &&
            cityManager.lastRefreshTime() != Long.MIN_VALUE &&
            cityManager.lastRefreshTime() != AppConstants.LongConstants.NO_ID
}
