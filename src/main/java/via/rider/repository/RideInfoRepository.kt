/*
 * Stores the booked ride's info object and its two address strings in one preference store, and
 * reads them back one at a time.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.ride.RideInfo
import via.rider.infra.repository.BaseRepository

/** The booked ride's info and its origin and destination addresses, shown while searching for a driver. */
class RideInfoRepository(context: Context) : BaseRepository(context, "via.rider.repository.RIDE_INFO") {

    fun getRideInfo(): RideInfo? = getObject(KEY_RIDE_INFO, RideInfo::class.java)

    fun getOriginAddress(): String? = getString(KEY_ORIGIN, null)

    fun getDestinationAddress(): String? = getString(KEY_DESTINATION, null)

    /**
     * All three values are written on each call, so the info and addresses read later come from
     * the same save.
     */
    fun save(rideInfo: RideInfo?, originAddress: String?, destinationAddress: String?) {
        saveObject(KEY_RIDE_INFO, rideInfo)
        setString(KEY_ORIGIN, originAddress)
        setString(KEY_DESTINATION, destinationAddress)
    }

    private companion object {
        const val KEY_RIDE_INFO = "ride_info"
        const val KEY_ORIGIN = "origin_address"
        const val KEY_DESTINATION = "destination_address"
    }
}
