/*
 * Keeps one travel reason type string in preferences and returns it wrapped as
 * TravelReasonDetails, through one shared instance.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.infra.repository.BaseRepository

/** The travel reason the rider chose last, sent with prescheduled recurring rides. */
class TravelReasonRepository private constructor(context: Context) :
    BaseRepository(context, "via.rider.repository.TRAVEL_REASON") {

    fun save(travelReasonType: String?) = setString(KEY_TRAVEL_REASON, travelReasonType)

    /**
     * Null when no reason was saved.
     */
    fun getLastTravelReason(): TravelReasonDetails? = getString(KEY_TRAVEL_REASON, null)?.let { TravelReasonDetails(it) }

    companion object {
        private const val KEY_TRAVEL_REASON = "last_travel_reason"
        @Volatile private var instance: TravelReasonRepository? = null

        /**
         * Double-checked locking on a volatile field creates one instance, and that instance holds
         * the application context rather than the caller's.
         */
        @JvmStatic
        fun getInstance(context: Context): TravelReasonRepository =
            instance ?: synchronized(this) { instance ?: TravelReasonRepository(context.applicationContext).also { instance = it } }
    }
}
