package via.rider.model

import java.io.Serializable

/** The finished ride the rider is asked to rate. */
data class RideFeedbackParcel(val rideId: Long) : Serializable
