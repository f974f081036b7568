package via.rider.features.user_engagement.push_notifications

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import android.content.Context
import android.text.TextUtils
import com.braze.Braze
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.smooch.core.FcmService
import io.smooch.core.Smooch
import via.rider.ViaRiderApplication
import via.rider.infra.logging.ViaLogger
import via.rider.repository.SunshineChatRepository

/**
 * Routes incoming pushes and new tokens to the Braze and SunshineChat SDKs.
 */
class ViaFirebaseMessagingUseCase @Inject constructor(@ApplicationContext private val context: Context,
                                  private val sunshineChatRepository: SunshineChatRepository) {

    companion object {
        private val LOGGER = ViaLogger.getLogger(ViaFirebaseMessagingUseCase::class.java)
    }

    /**
     * Checks if SunshineChat account key is present
     * @return true if present
     */
    private fun hasSunshineAccountKey(): Boolean {
        // A null or empty account key counts as absent.
        return !TextUtils.isEmpty(sunshineChatRepository.sunshineChatAccountKey)
    }

    /**
     * Forwards [remoteMessage] to SunshineChat SDK for processing, logs a warning if it is null or the account key is missing
     */
    private fun forwardToSunshineChat(remoteMessage: RemoteMessage?) {
        if (remoteMessage != null && hasSunshineAccountKey()) {
            val messageData = remoteMessage.data
            LOGGER.debug("Calling FcmService.triggerSmoochNotification")
            FcmService.triggerSmoochNotification(messageData, context)
        } else {
            LOGGER.warning( "MessagingService: unable to process Sunshine Conversations message, account key = ${sunshineChatRepository.sunshineChatAccountKey}" )
        }
    }


    /**
     * Forwards message received from FirebaseMessagingService to Braze and SunshineConversations SDKs.
     * If message is handled by one of the above SDK's no further processing is performed.
     */
    fun handleRemoteMessage(remoteMessage: RemoteMessage) {
        LOGGER.debug("MessagingService, message received ")
        val isBrazePushNotification = BrazeFirebaseMessagingService.handleBrazeRemoteMessage (context, remoteMessage)
        if (!isBrazePushNotification) {
            // Throwable is caught so that a failure in the chat SDK cannot crash message handling.
            // The error is still reported to the application's exception handler.
            try {
                LOGGER.debug("MessagingService, ZD message received")
                forwardToSunshineChat(remoteMessage)
            } catch (e: Throwable) {
                LOGGER.warning("MessagingService, can't send message to ZD SDK", e)
                ViaRiderApplication.getInstance().exceptionHandler.logException(e)
            }
        }
    }

    /**
     * Uses Braze and SunshineChat SDK to register push token
     * @param token  token to be sent
     */
    fun setPushToken(token: String) {
        // register new PushToken with Braze SDK
        Braze.getInstance(context).registeredPushToken = token

        // register new PushToken with Zendesk SDK
        LOGGER.debug("MessagingService: new token")
        // The token is stored before the account-key check, so the repository keeps it even when
        // Smooch registration is skipped.
        sunshineChatRepository.sunshineChatPushToken = token

        // Only the Smooch step is guarded. A throw from the Braze or repository calls above
        // reaches the caller.
        try {
            // register PushToken with Smooch, only when an account key is present
            if (hasSunshineAccountKey()) {
                LOGGER.debug("Calling Smooch.setFirebaseCloudMessagingToken")
                Smooch.setFirebaseCloudMessagingToken(token)
            } else {
                LOGGER.warning("MessagingService: can not set token to Chat, account key is empty")
            }
        } catch (throwable: Throwable) {
            LOGGER.warning("MessagingService: can't set new token", throwable)
            ViaRiderApplication.getInstance().getExceptionHandler().logException(throwable)
        }
    }
}
