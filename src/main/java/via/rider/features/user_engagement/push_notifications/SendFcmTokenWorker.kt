/*
 * Sends one FCM token, taken from the work input, to the server along with details built from the
 * client spec. It keeps the server-token cache in step with the result. Success caches the token,
 * so FcmTokenManager skips re-uploading it. A non-successful response or any exception clears the
 * cache and asks WorkManager to retry.
 */
package via.rider.features.user_engagement.push_notifications

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import via.rider.features.splash.usecase.cache.saveTokenToCache
import via.rider.features.user_engagement.push_notifications.network.FcmTokenApi
import via.rider.features.user_engagement.push_notifications.network.PushTokenRequest
import via.rider.frontend.entity.clientinfo.ClientSpecFactory
import via.rider.infra.logging.ViaLogger

@HiltWorker
class SendFcmTokenWorker @AssistedInject constructor(@Assisted private val appContext: Context, @Assisted workerParams: WorkerParameters, private val fcmTokenApi: FcmTokenApi, private val fcmTokenServerCache: FcmTokenServerCache) : CoroutineWorker(appContext, workerParams) {

    private val logger = ViaLogger.getLogger(SendFcmTokenWorker::class.java)

    override suspend fun doWork(): Result {
        // Without the input key there is nothing to send, and retrying cannot supply it, so the
        // work ends as failure.
        val fcmToken = inputData.getString("VIA_FCM_TOKEN") ?: return Result.failure()
        val clientSpec = ClientSpecFactory.createClientSpec(appContext)
        val clientType = clientSpec.clientType.toString()
        val clientOs = clientSpec.os.toString()
        val appId = clientSpec.client
        // Only the major version part is sent. For example, a version with major 5 is sent as "5".
        val versionNumber = clientSpec.version.major.toString()
        val call = fcmTokenApi.sendFcmTokenToServer(
            PushTokenRequest(clientType, clientOs, appId, versionNumber, fcmToken, "ANDROID_TOKEN")
        )

        return try {
            // execute runs the call synchronously inside doWork's coroutine, so the worker's
            // result reflects the actual server response.
            val response = call.execute()

            if (response.isSuccessful) {
                logger.debug("push_token_response: $response")
                saveTokenToCache(fcmTokenServerCache, fcmToken)
                Result.success()
            } else {
                logger.error("push_token_response_fail: ${response.errorBody()}")
                // Clearing the cache means the next fetchFcmToken finds no match and schedules the
                // upload again, even if WorkManager's retries stop.
                fcmTokenServerCache.clear()
                Result.retry()
            }
        } catch (e: Exception) {
            logger.error("push_token_response_exception", e)
            fcmTokenServerCache.clear()
            Result.retry()
        }
    }
}
