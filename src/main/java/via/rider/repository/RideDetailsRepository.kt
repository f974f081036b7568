package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.ride.RideDetails
import via.rider.infra.repository.BaseRepository

/** Details of the current ride kept across screens; dropped when the ride's map icons reset. */
class RideDetailsRepository(context: Context) : BaseRepository(context, "via.rider.repository.RIDE_DETAILS") {

    /** The current ride's details, or null when there is no ride; setting null removes them. */
    var rideDetails: RideDetails?
        get() = getObject(KEY_RIDE_DETAILS, RideDetails::class.java)
        set(value) = saveObject(KEY_RIDE_DETAILS, value)

    private companion object {
        const val KEY_RIDE_DETAILS = "ride_details"
    }
}
