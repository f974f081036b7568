package via.rider.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import via.rider.infra.repository.BaseRepository

/** The rides whose feedback was sent (or skipped), so the rider is not asked again. */
@Singleton
class RideFeedbackSQLRepository @Inject constructor(@ApplicationContext context: Context) :
    BaseRepository(context, "via.rider.repository.RIDE_FEEDBACK") {

    fun setFeedbackSent(rideId: Long?) {
        rideId?.let { setBoolean(KEY_PREFIX + it, true) }
    }

    fun isFeedbackSent(rideId: Long?): Boolean = rideId != null && getBoolean(KEY_PREFIX + rideId, false)

    private companion object {
        const val KEY_PREFIX = "feedback_sent_"
    }
}
