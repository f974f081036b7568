package via.rider.repository

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The last ride the rider was asked feedback for, and a ride whose feedback a deeplink asked for. */
class LastFeedbackRepository @Inject constructor(@ApplicationContext context: Context) : BaseRepository(context, "via.rider.repository.LAST_FEEDBACK") {
    fun setLastRideId(rideId: Long?) = if (rideId == null) remove(KEY_LAST_RIDE_ID) else setLong(KEY_LAST_RIDE_ID, rideId)

    fun setPendingFeedbackRideId(rideId: Long?) =
        if (rideId == null) clearPendingFeedbackRideId() else setLong(KEY_PENDING_RIDE_ID, rideId)

    fun clearPendingFeedbackRideId() = remove(KEY_PENDING_RIDE_ID)

    private companion object {
        const val KEY_LAST_RIDE_ID = "last_ride_id"
        const val KEY_PENDING_RIDE_ID = "pending_feedback_ride_id"
    }
}
