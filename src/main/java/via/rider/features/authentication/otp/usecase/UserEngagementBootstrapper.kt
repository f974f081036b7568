/*
 * Holds constructor-injected engagement dependencies: an analytics tracker, a UI-test
 * user-attributes repository, an FCM token repository and a Braze test configuration. These are
 * kept in private fields, and a logger tagged with this class is created for each instance. The
 * suspend execute entry point must be called from a coroutine.
 */
package via.rider.features.authentication.otp.usecase

import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.user_engagement.analytics.uitest.UiTestsUserAttributesRepository
import via.rider.features.user_engagement.braze.BrazeTestConfiguration
import via.rider.features.user_engagement.push_notifications.repository.FcmTokenRepository
import via.rider.infra.logging.ViaLogger
import javax.inject.Inject

class UserEngagementBootstrapper @Inject constructor(
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val uiTestsUserAttributesRepository: UiTestsUserAttributesRepository,
    private val fcmTokenRepository: FcmTokenRepository,
    private val brazeTestConfiguration: BrazeTestConfiguration,
) {
    private val logger = ViaLogger.getLogger(UserEngagementBootstrapper::class.java)

    suspend fun execute() {
    }

    companion object
}
