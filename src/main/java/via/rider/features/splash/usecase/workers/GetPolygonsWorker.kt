/*
 * The use case comes from a service-area entry point singleton read when the worker is
 * constructed. doWork only logs one line before delegating to that use case.
 */
package via.rider.features.splash.usecase.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import via.rider.features.service_area.module.ServiceAreaEntryPoint
import via.rider.features.splash.usecase.GetAndCachePolygonsUseCase
import via.rider.infra.logging.ViaLogger

/**
 * Worker that fetches and caches polygon data in the background
 * by calling GetAndCachePolygonsUseCase.
 */
@HiltWorker
class GetPolygonsWorker
@AssistedInject
constructor(
        @Assisted private val context: Context,
        @Assisted private val workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val entryPoint =
            ServiceAreaEntryPoint.getInstance()
    private val getAndCachePolygonsUseCase: GetAndCachePolygonsUseCase =
            entryPoint.getAndCachePolygonsUseCase
    // Created for each worker instance rather than held in a companion object.
    private val logger = ViaLogger.getLogger(GetPolygonsWorker::class.java)

    override suspend fun doWork(): Result {
        logger.info("GetPolygonsWorker: send getPolygons request")
        // The outcome of execute() is folded into WorkManager's Result. Success stays success, and
        // any failure becomes failure, which WorkManager does not retry.
        return getAndCachePolygonsUseCase.execute()
                .fold(
                        onSuccess = { Result.success() },
                        onFailure = { Result.failure() }
                )
    }
}
