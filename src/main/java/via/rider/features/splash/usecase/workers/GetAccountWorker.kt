/*
 * Runs the account fetch-and-cache use case as WorkManager background work and maps its Result to
 * a worker result. The use case comes from AccountEntryPoint rather than the assisted constructor.
 * Only success or failure is reported; the error itself is not logged.
 */
package via.rider.features.splash.usecase.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import via.rider.features.splash.usecase.entry_points.AccountEntryPoint
import via.rider.infra.logging.ViaLogger

@HiltWorker
class GetAccountWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Resolved while the worker is being constructed, through the application singleton rather
     * than appContext, so the application must already exist.
     */
    private val entryPoint = AccountEntryPoint.resolve()
    private val accountUseCase = entryPoint.getAccountUseCase()

    companion object {
        private val logger = ViaLogger.getLogger(GetAccountWorker::class.java)
    }

    override suspend fun doWork(): Result {
        logger.debug("started")
        val result = accountUseCase()

        return if (result.isSuccess) {
            logger.debug("Account data fetched and saved")
            Result.success()
        } else {
            logger.debug("Account data fetching encountered an error")
            // Failure rather than retry, so WorkManager does not rerun this work after an error.
            Result.failure()
        }
    }
}
