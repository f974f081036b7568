/*
 * Names where a booking search was started; only the home schedule chip.
 */
package via.rider.features.booking_flow.repository

enum class BookingSearchEntrySource {
    HomeScheduleChip
}
