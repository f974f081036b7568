package via.rider.features.home_search_screen.viewmodel

import via.rider.features.booking_flow.repository.BookingTimingIntent

/** What the chips of the open search show: the chosen timing, once the search is ready for them. */
data class HomeSearchChipsState(
    val timingIntent: BookingTimingIntent? = null,
    val isSearchReady: Boolean = false,
)
