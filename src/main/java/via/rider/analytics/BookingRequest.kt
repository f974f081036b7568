package via.rider.analytics

/**
 * A booking request made in the analytics session [sessionId].
 */
data class BookingRequest(
    val sessionId: String,
    val pickupTimestamp: Double?,
    val prescheduledRideId: Long,
)
