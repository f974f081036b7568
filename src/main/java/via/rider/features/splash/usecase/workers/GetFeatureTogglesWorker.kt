/*
 * Runs the feature-toggle fetch-and-cache use case once and reports its outcome to WorkManager.
 * The use case comes from an entry point that is resolved when the worker is constructed.
 */
package via.rider.features.splash.usecase.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import via.rider.features.splash.usecase.GetAndCacheFeatureTogglesUseCase
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint

@HiltWorker
class GetFeatureTogglesWorker
@AssistedInject
constructor(
    @Assisted private val context: Context,
    @Assisted private val workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val entryPoint = FeatureToggleEntryPoint.resolve()

    private val getAndCacheFeatureTogglesUseCase: GetAndCacheFeatureTogglesUseCase =
        entryPoint.getFeatureTogglesUseCase()

    // A successful outcome becomes success and any failure becomes Result.failure(), so
    // WorkManager schedules no retry.
    override suspend fun doWork(): Result =
        getAndCacheFeatureTogglesUseCase.execute()
            .fold(
                onSuccess = { Result.success() },
                onFailure = { Result.failure() }
            )

}
