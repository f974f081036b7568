package via.rider.features.home_search_screen.viewmodel

import via.rider.features.booking_flow.repository.BookingTimingIntent

/**
 * What the chips of the open search show: the chosen timing, once the search is ready for them, and
 * whether the chips (and the timing sheet they lead to) are being brought in.
 */
data class HomeSearchChipsState(
    val timingIntent: BookingTimingIntent? = null,
    val isSearchReady: Boolean = false,
    val shouldAnimateBookingChips: Boolean = false,
) {
    /** The option the timing sheet marks as chosen: the saved intent, else departing now. */
    val bookingTimingHighlight: BookingTimingIntent
        get() = timingIntent ?: BookingTimingIntent.DepartNow
}
