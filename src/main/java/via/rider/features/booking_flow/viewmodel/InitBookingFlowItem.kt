/*
 * Describes one request to start a booking flow: where it came from, an optional step to open, and
 * an optional deeplink time.
 */
package via.rider.features.booking_flow.viewmodel

import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.BookingStepType
import via.rider.features.deeplinks.repository.DeeplinkTime

/**
 * The private timestamp is part of equals, so otherwise identical requests made in different
 * milliseconds compare unequal.
 */
data class InitBookingFlowItem(
    private val timestamp: Long = System.currentTimeMillis(),
    val bookingFlowEntrypoint: BookingFlowEntrypoint,
    val requestedBookingStepType: BookingStepType? = null,
    val deeplinkTime: DeeplinkTime? = null,
)
