package via.rider.features.user_engagement.core

import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import com.braze.Braze
import javax.inject.Inject

/** Starts the engagement SDK (Braze) for the signed-in rider at app start. */
class UserEngagementCore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userEngagementTracker: UserEngagementTracker,
) {
    fun initialize() {
        userEngagementTracker.getAnalyticsUserIdentifier()?.let { Braze.getInstance(context).changeUser(it.customerId) }
    }
}
