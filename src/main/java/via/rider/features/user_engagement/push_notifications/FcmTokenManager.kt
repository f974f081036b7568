/*
 * Gets the current Firebase Cloud Messaging token for a signed-in user and decides whether it must
 * go to the server. fetchFcmToken asks Firebase asynchronously, and the completion listener
 * compares the result with the server-token cache. Only a changed token is scheduled for upload
 * through SendFcmTokenWorker and registered with the Braze and chat SDKs. The worker writes that
 * cache on success and clears it on failure, so a failed upload is retried on a later fetch.
 */
package via.rider.features.user_engagement.push_notifications

import javax.inject.Inject

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.live_activity.usecase.LiveActivityUseCase
import via.rider.infra.logging.ViaLogger

class FcmTokenManager @Inject constructor(
    private val fcmTokenServerCache: FcmTokenServerCache,
    private val workManager: WorkManager,
    private val isLiveActivityFTEnabledUseCase: LiveActivityUseCase,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val viaFirebaseMessagingUseCase: ViaFirebaseMessagingUseCase
) {

    private val logger = ViaLogger.getLogger(FcmTokenManager::class.java)

    /**
     * When the token equals the cached one, it returns before both the upload and setPushToken. A
     * failed task is only logged and nothing is scheduled.
     */
    private fun onFcmTokenFetched(task: Task<String>) {
        if (task.isSuccessful) {
            val fcmToken = task.result
            if (fcmTokenServerCache.getCachedToken() == fcmToken) {
                logger.debug("FCM Token already saved")
                return
            }

            logger.debug("Successfully fetched existing FCM Token")
            scheduleTokenUpload(fcmToken)
            logger.debug("token sent to server")
            viaFirebaseMessagingUseCase.setPushToken(fcmToken)
        } else {
            logger.debug("Failed to fetch FCM token")
        }
    }

    /**
     * Signed-out users get no Firebase request at all, so neither the upload nor the SDK
     * registration happens for them.
     */
    fun fetchFcmToken()
    {
        if (!isUserAuthenticatedUseCase.isAuthenticated()) {
            return
        }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> onFcmTokenFetched(task) }
    }

    fun scheduleTokenUpload(token: String) {
        if (!isLiveActivityFTEnabledUseCase.isEnabled()) {
            return
        }
        // The "VIA_FCM_TOKEN" key must match the one SendFcmTokenWorker reads. The CONNECTED
        // constraint holds the work until a network is available. A plain enqueue is not unique
        // work, so each call adds its own request.
        val inputData: Data = Data.Builder().putString("VIA_FCM_TOKEN", token).build()
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val workRequest = OneTimeWorkRequest.Builder(SendFcmTokenWorker::class.java)
            .setConstraints(constraints)
            .setInputData(inputData)
            .build()

        workManager.enqueue(workRequest)
    }
}
