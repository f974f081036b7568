/*
 * Receives Firebase push messages and token refreshes for the rider app. Messages whose data marks
 * them as coming from Via are parsed into ride details and shown as a trip notification when the
 * live-activity feature is on. Unless that parsing throws, every message is then passed to
 * ViaFirebaseMessagingUseCase for Braze and chat handling. A new token is stored in the
 * repository, scheduled for server upload when the user is signed in, and registered with those
 * SDKs.
 */
package via.rider.features.user_engagement.push_notifications

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import javax.inject.Inject
import via.rider.ViaRiderApplication
import via.rider.account.AccountRepository
import via.rider.activities.tickets.flutterinterface.toJson2
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.live_activity.data.RideDetailsPushMessage
import via.rider.features.live_activity.data.toTripDetailsNotificationUiModel
import via.rider.features.live_activity.usecase.LiveActivityUseCase
import via.rider.features.live_activity.view_controller.TripDetailsRemoteViewController
import via.rider.features.user_engagement.push_notifications.repository.FcmTokenRepository
import via.rider.infra.logging.ViaLogger

class ViaFirebaseMessagingService : BaseMessagingService() {
    @Inject
    lateinit var viaFirebaseMessagingUseCase: ViaFirebaseMessagingUseCase

    @Inject
    lateinit var sendFcmTokenUseCase: FcmTokenManager

    @Inject
    lateinit var accountService: AccountRepository

    @Inject
    lateinit var tripDetailsRemoteViewController: TripDetailsRemoteViewController

    @Inject
    lateinit var isLiveActivityFTEnabledUseCase: LiveActivityUseCase

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase

    @Inject
    lateinit var fcmTokenRepository: FcmTokenRepository

    private val logger = ViaLogger.getLogger(ViaFirebaseMessagingService::class.java)

    /**
     * A missing key reads as null, so only an exact "Via" value returns true.
     */
    private fun isViaMessage(data: Map<String, String>) =
        data.containsKey("messageSource") && data["messageSource"] == "Via"

    /**
     * The feature check comes before parsing, so when the feature is off Via messages are never
     * parsed and cannot throw here. The data map is turned into JSON and read as a
     * RideDetailsPushMessage.
     */
    private fun handleLiveActivityMessage(data: Map<String, String>) {
        if (isLiveActivityFTEnabledUseCase.isEnabled().not()) return

        val rideDetailsPushMessage = gson.fromJson(data.toJson2(), RideDetailsPushMessage::class.java)
        logger.debug("Live activity push message data: $rideDetailsPushMessage")

        val tripDetailsNotificationUiModel =
            rideDetailsPushMessage.toTripDetailsNotificationUiModel(
                ViaRiderApplication.getInstance()
            )
        logger.debug("Live activity toTripDetailsNotificationUIModel: $tripDetailsNotificationUiModel")
        tripDetailsRemoteViewController.show(tripDetailsNotificationUiModel)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        logger.debug("message received: $message")
        super.onMessageReceived(message)
        // A JsonSyntaxException from handleLiveActivityMessage lands here and is only logged. In
        // that case handleRemoteMessage is skipped for the message. Other exceptions are not
        // caught.
        try {
            val data = message.data
            if (isViaMessage(data)) {
                handleLiveActivityMessage(data)
            }
            viaFirebaseMessagingUseCase.handleRemoteMessage(message)
        } catch (e: JsonSyntaxException) {
            logger.debug("JSON parsing error: ${e.message}")
        }
    }

    /**
     * The repository is updated and setPushToken is called even for signed-out users, while the
     * upload depends on authentication. scheduleTokenUpload still requires the live-activity
     * feature. Unlike fetchFcmToken, there is no comparison with the cache, so every refreshed
     * token is scheduled.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        logger.debug("token received: $token")
        fcmTokenRepository.updateToken(token)
        if (isUserAuthenticatedUseCase.isAuthenticated())
            sendFcmTokenUseCase.scheduleTokenUpload(token)
        viaFirebaseMessagingUseCase.setPushToken(token)
    }
}
