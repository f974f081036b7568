package via.rider.features.splash.usecase

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import javax.inject.Inject

/** Queues a splash refresh in the background; a refresh of the same type that is still pending is kept. */
class ApplicationComponentBase @Inject constructor(private val workManager: WorkManager) {
    fun trigger(type: WorkerType) {
        workManager.enqueueUniqueWork(type.name, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.Builder(type.workerClass).build())
    }
}
