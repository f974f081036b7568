package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** Details of the current ride kept across screens; dropped when the ride's map icons reset. */
class RideDetailsRepository(context: Context) : BaseRepository(context, "via.rider.repository.RIDE_DETAILS")
