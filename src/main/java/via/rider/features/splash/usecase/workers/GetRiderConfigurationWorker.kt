/*
 * Fetches the rider configuration in a WorkManager job and reports whether the fetch succeeded.
 * The use case comes from an entry point resolved when the worker is constructed.
 */
package via.rider.features.splash.usecase.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import via.rider.features.common.usecase.GetRiderConfigurationUseCase
import via.rider.features.splash.usecase.entry_points.RiderConfigEntryPoint
import via.rider.infra.logging.ViaLogger

@HiltWorker
class GetRiderConfigurationWorker
@AssistedInject
constructor(
        @Assisted private val context: Context,
        @Assisted private val workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val entryPoint = RiderConfigEntryPoint.resolve()

    private val logger = ViaLogger.getLogger(GetRiderConfigurationWorker::class.java)

    private val getRiderConfigurationUseCase: GetRiderConfigurationUseCase =
        entryPoint.getRiderConfigurationUseCase()
    override suspend fun doWork(): Result {
        logger.info("GetRiderConfigurationWorker started")
        // Passes forceDownload = true on every run and does no local validity check first, unlike
        // the city and POI workers. The outcome folds into success or failure.
        return getRiderConfigurationUseCase.fetchConfiguration(forceDownload = true)
                .fold(onSuccess = { Result.success() }, onFailure = { Result.failure() })
    }
}
