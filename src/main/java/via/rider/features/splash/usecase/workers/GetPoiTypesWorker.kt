/*
 * Loads POI types in a WorkManager job unless the POI repository already reports valid data. The
 * repository and the fetching use case both come from one entry point resolved at construction.
 */
package via.rider.features.splash.usecase.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import via.rider.features.poi.GetPoiTypesUseCase
import via.rider.features.splash.usecase.entry_points.PoiEntryPoint
import via.rider.infra.logging.ViaLogger

@HiltWorker
class GetPoiTypesWorker @AssistedInject constructor(
    @Assisted private val context: Context,
    @Assisted private val workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    private val entryPoint = PoiEntryPoint.resolve()

    private val getPoiTypesUseCase: GetPoiTypesUseCase = entryPoint.getPoiTypesUseCase()

    override suspend fun doWork(): Result {
        logger.info("doWork()")
        return try {
            // Skipping the fetch still returns success, so a valid repository never fails this
            // job.
            if (entryPoint.getPoiRepository().isValid()) {
                logger.info("POI Types fetch skipped")
            } else {
                logger.debug("Fetching POI Types")
                // Called with retryForever = false. An exception it throws is caught below and
                // ends the job as failure, and the exception itself is not logged.
                getPoiTypesUseCase.execute(retryForever = false)
                logger.debug("POI Types fetched")
            }
            Result.success()
        } catch (e: Exception) {
            logger.debug("Fetching POI Types failed")
            Result.failure()
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(GetPoiTypesWorker::class.java)
    }
}
