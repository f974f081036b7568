package via.rider.features.splash.usecase

import androidx.work.ListenableWorker
import via.rider.features.splash.usecase.workers.GetCityWorker

/** Background refreshes the splash can queue, each with the worker that runs it. */
enum class WorkerType(val workerClass: Class<out ListenableWorker>) {
    GetCity(GetCityWorker::class.java),
}
