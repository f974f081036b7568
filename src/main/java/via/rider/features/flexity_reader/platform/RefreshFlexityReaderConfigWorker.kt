/*
 * A background job that refreshes the flexity reader config from the network and then runs the
 * force-update check with the result. doWork runs on the IO dispatcher and calls the repository's
 * invalidation. It passes the fetched config, or null on failure, to the check, and reports work
 * success only when the fetch succeeded. schedulePeriodicConfigRefresh registers the job as unique
 * periodic work, so calling it again updates the one existing request instead of adding a second.
 */
package via.rider.features.flexity_reader.platform

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import via.rider.AppComponent
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.force_update.use_case.ForceUpdateCheckUseCase
import via.rider.infra.logging.ViaLogger

@HiltWorker
class RefreshFlexityReaderConfigWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParameters: WorkerParameters,
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
    private val forceUpdateCheckUseCase: ForceUpdateCheckUseCase,
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        logger.info("doWork()")
        val flexityReaderConfig = flexityReaderConfigRepository.invalidateFlexityConfig()
        // The force-update check runs even when the fetch failed, in which case it receives null.
        forceUpdateCheckUseCase.checkForceUpdate(flexityReaderConfig.getOrNull())
        if (flexityReaderConfig.isSuccess) Result.success() else Result.failure()
    }

    companion object {
        private val logger = ViaLogger.getLogger(RefreshFlexityReaderConfigWorker::class.java)

        fun schedulePeriodicConfigRefresh(isForceUpdateEnabled: Boolean) {
            logger.info("schedulePeriodicConfigRefresh()")
            // The interval is 7200 s (two hours) when force update is enabled, otherwise 86400 s
            // (one day).
            val repeatInterval = if (isForceUpdateEnabled) HOURS_2_IN_SEC else 24L * 60 * 60
            val refreshWorkRequest = PeriodicWorkRequest.Builder(
                RefreshFlexityReaderConfigWorker::class.java,
                repeatInterval,
                TimeUnit.SECONDS,
            )
                .setInitialDelay(repeatInterval, TimeUnit.SECONDS)
                .build()

            AppComponent.getInstance().getWorkManager()
                .enqueueUniquePeriodicWork(
                    REFRESH_FLEXITY_READER_WORK_NAME,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    refreshWorkRequest,
                )
        }

        /**
         * The unique name by which WorkManager finds and updates this periodic job.
         */
        private const val REFRESH_FLEXITY_READER_WORK_NAME =
            "via.rider.repository.RIDER_FLEXITY_READER_CONFIG_REFRESH"

        private const val HOURS_2_IN_SEC = 2L * 60 * 60
    }
}
