/*
 * Ensures a city is cached locally as a WorkManager job. If the cache already reports itself
 * valid, the job ends at once. Otherwise it derives a starting location from the location helper
 * and the currently cached city info, asks the repository for the matching city, and stores that
 * city's info back in the cache. Collaborators come from an entry point rather than from the
 * constructor.
 */
package via.rider.features.splash.usecase.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import via.rider.features.splash.usecase.entry_points.CityEntryPoint
import via.rider.infra.logging.ViaLogger
import via.rider.util.LocationHelper
import via.rider.util.GeoUtils

@HiltWorker
class GetCityWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted private val workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    /**
     * Resolved when the worker is constructed, before doWork runs; the repository and cache fields
     * below both read from it.
     */
    private val entryPoint = CityEntryPoint.resolve()

    private val repository = entryPoint.getCityRepository()
    private val cityCache = entryPoint.getCityManager()

    override suspend fun doWork(): Result {
        logger.debug("started")
        // A valid cache returns success immediately, so no location lookup or server call happens.
        if(cityCache.isValid()) return Result.success()
        else {
            try {
                val provider = LocationHelper.getInstance()
                val location = GeoUtils.getInitialLocation(provider, cityCache.getCityInfo())
                logger.debug("fetched location")
                val city = repository.getCity(location)
                logger.debug("got city from server")
                cityCache.saveCity(city.cityInfo)
                logger.debug("saved city locally")
            } catch (e: Exception) {
                logger.debug("Something happened")
                logger.warning(e.toString())
                // An exception from the lookup, fetch or save ends the job as failure, which
                // WorkManager does not retry.
                return Result.failure()
            }
            return Result.success()
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(GetCityWorker::class.java)
    }

}
