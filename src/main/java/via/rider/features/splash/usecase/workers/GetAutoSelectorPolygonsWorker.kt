/*
 * Fetches service-area polygons for the account's active sub-service types and saves them locally
 * as background work. doWork reads the account from AccountManager, keeps each non-null
 * sub-service type, fetches remotely and stores the response only on success.
 */
package via.rider.features.splash.usecase.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import via.rider.account.data_manager.AccountManager
import via.rider.features.service_area.module.ServiceAreaEntryPoint

class GetAutoSelectorPolygonsWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters,
): CoroutineWorker(appContext, workerParams) {
    private val serviceAreaModule = ServiceAreaEntryPoint.ACCESSOR.getInstance()
    private val remotePolygonsRepository = serviceAreaModule.remotePolygonsRepository
    private val polygonsRepository = serviceAreaModule.polygonsRepository
    private val accountDataManager: AccountManager = AccountManager.getInstance()
    override suspend fun doWork(): Result {
        val account= accountDataManager.getData().account
        account?.let {
            val subServices = it.activeSubServices
            subServices?.let {
                // Sub-services without a type are dropped, and an empty list is still sent to the
                // remote fetch.
                val subTypes = it.mapNotNull { it.type }
                val polygons = remotePolygonsRepository.fetchPolygons(subTypes)
                return if (polygons.isSuccess) {
                    // Handle success
                    val serviceAreaResponse = polygons.getOrThrow()
                    polygonsRepository.savePolygons(serviceAreaResponse)
                    Result.success()
                } else {
                    // Handle error
                    Result.failure()
                }
            }
        }
        // Reached only when the account or its activeSubServices is null, because both branches
        // inside the inner block return.
        return Result.failure()

    }

}
