/*
 * Keeps two nullable ride ids, one behind a getter and setter pair and one behind a property, both
 * stored through the same private helpers.
 */
package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** Ride ids already reported to analytics, so each ride's in-ride and wait-for-ride events are sent once. */
class AnalyticsRepository(context: Context) : BaseRepository(context, "via.rider.repository.ANALYTICS") {

    fun getLastRideIdInRide(): Long? = getNullableLong(KEY_LAST_RIDE_ID_IN_RIDE)

    fun setLastRideIdInRide(rideId: Long?) = setNullableLong(KEY_LAST_RIDE_ID_IN_RIDE, rideId)

    var lastRideIdInWFR: Long?
        get() = getNullableLong(KEY_LAST_RIDE_ID_IN_WFR)
        set(value) = setNullableLong(KEY_LAST_RIDE_ID_IN_WFR, value)

    /**
     * A missing key reads as null rather than 0, so ride id 0 stays distinct from no ride
     * recorded.
     */
    private fun getNullableLong(key: String): Long? = if (contains(key)) getLong(key, 0L) else null

    /**
     * Null removes the key, so the getter returns null again.
     */
    private fun setNullableLong(key: String, value: Long?) = if (value == null) remove(key) else setLong(key, value)

    private companion object {
        const val KEY_LAST_RIDE_ID_IN_RIDE = "last_ride_id_in_ride"
        const val KEY_LAST_RIDE_ID_IN_WFR = "last_ride_id_in_wfr"
    }
}
