/*
 * Keeps an in-memory list of booking requests, each tagged with the analytics session id current
 * when it was added. Entries from other sessions are dropped whenever requests are counted or
 * added, so the count covers only the current session.
 */
package via.rider.analytics

import javax.inject.Singleton
import javax.inject.Inject
import androidx.compose.runtime.internal.StabilityInferred
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.infra.logging.ViaLogger

/**
 * This class tracks the number of booking requests made in the current session and finds
 * the booking request based on the rideId
 */

@StabilityInferred(parameters = 0)
@Singleton
class BookingRequestTracker @Inject constructor(private val riderAnalyticsTracker: AnalyticsTracker) {

    private val bookingRequests: ArrayList<BookingRequest> = arrayListOf()

    private fun isCurrentSession(bookingRequest: BookingRequest): Boolean =
        bookingRequest.sessionId == riderAnalyticsTracker.sessionId()

    private fun removeExpiredBookings() {
        logger.debug("Removing expired booking instances")
        bookingRequests.removeIf { !isCurrentSession(it) }
    }

    fun getBookingRequestCount(): Int {
        removeExpiredBookings()
        return bookingRequests.size
    }

    /**
     * Does not prune first, so it can match an entry from an earlier session that has not yet been
     * removed; the first matching entry wins.
     */
    fun findPickupTimestamp(heartbeatPreScheduledRideId: Long): Double? =
        bookingRequests.find { it.prescheduledRideId == heartbeatPreScheduledRideId }?.pickupTimestamp

    fun addBookingRequest(proposalPickupTimestamp: Double?, prescheduledRideId: Long) {
        logger.debug("Incrementing booking request count for session: $proposalPickupTimestamp, $prescheduledRideId")

        bookingRequests.add(
            BookingRequest(
                sessionId = riderAnalyticsTracker.sessionId(),
                pickupTimestamp = proposalPickupTimestamp,
                prescheduledRideId = prescheduledRideId
            )
        )
        // Pruning after adding drops old-session entries without losing the new one, because the
        // new entry carries the current session id.
        removeExpiredBookings()
    }

    companion object {
        private val logger = ViaLogger.getLogger(BookingRequestTracker::class.java)
    }
}
