package via.rider.features.user_engagement.core

import javax.inject.Inject
import via.rider.features.authentication.domain.GetUserIdUseCase

/** Who the analytics and engagement tools know the rider as: the signed-in rider's id, none when signed out. */
class UserEngagementTracker @Inject constructor(private val getUserIdUseCase: GetUserIdUseCase) {
    fun getAnalyticsUserIdentifier(): AnalyticsUserIdentifier? =
        getUserIdUseCase.getUserId()?.takeIf { it.isNotBlank() }?.let(::AnalyticsUserIdentifier)
}
