/*
 * Runs the get-started screen's startup side effects in order. It passes the launching intent to
 * handleCustomIntentExtrasForAutomation, sends the client id through a RadarBridge and clears the
 * stored verified phone numbers. It then tracks a voice-over event when that accessibility setting
 * is on and shows any stored auth error in a dialog.
 */
package via.rider.features.splash.usecase

import javax.inject.Inject
import android.content.DialogInterface
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.rider.activities.AuthErrorHandler
import via.rider.analytics.logs.accessibility.VoiceOverAnalyticsEvent
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.repository.AuthErrorRepository
import via.rider.repository.AuthErrorRepositoryEntryPoint
import via.rider.sdk.bridges.RadarBridge
import via.rider.util.ClientUtil

class SplashStartupHandler @Inject constructor(
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val authErrorRepository: AuthErrorRepository,
    private val handleCustomIntentExtrasForAutomation: IsAppsflyerEnabledUseCase
) {
    fun initialize(activity: GetStartedActivity) {
        handleCustomIntentExtrasForAutomation.handleIntent(activity.intent)
        val radarBridge = RadarBridge(activity)
        radarBridge.sendEvent(ClientUtil.getClientId(activity.applicationContext))
        logger.debug("ViaRadarSdkBridge initialized")
        ViaRiderApplication.getInstance().pricingModel.clearVerifiedPhoneNumbers()
        logger.debug("Verified phone numbers cleared")
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            riderAnalyticsTracker.track(VoiceOverAnalyticsEvent())
        }
        val authError = authErrorRepository.authError
        // A stored auth error is shown in a dialog. The dialog's click handler clears it by
        // setting it to null, so the error stays stored until the user responds.
        if (authError != null) {
            logger.debug("Showing auth error dialog: $authError")
            AuthErrorHandler.showAuthError(
                activity, authError
            ) { _: DialogInterface?, _: Int ->
                AuthErrorRepositoryEntryPoint.getAuthErrorRepository().setAuthError(null)
            }
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(
            SplashStartupHandler::class.java
        )
    }
}
