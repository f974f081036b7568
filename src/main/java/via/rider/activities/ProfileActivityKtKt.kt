/*
 * Tracks a logout-success event and then runs the logout use case in the activity's lifecycle
 * scope.
 */
@file:JvmName("ProfileActivityKtKt")

package via.rider.activities

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsEvent

/**
 * The async block tracks the event before calling execute; callers can await the returned Deferred
 * to know both steps finished.
 */
fun ProfileActivity.logoutRequest(): Deferred<Unit> = lifecycleScope.async {
    UserEngagementTracking.trackEvent(LogoutSuccessAnalyticsEvent(jwtDomainUseCase.invoke()))
    logOutUseCase.execute(true, true)
}
