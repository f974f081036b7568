package via.rider.features.deeplinks.repository

/**
 * Result container for deeplink time processing
 */
data class DeeplinkTime(
    val timestamp: Long,
    val timeslotMethod: String
)
