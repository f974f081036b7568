package via.rider.repository

/** Told when a booking request goes out, and whether it books an ASAP ride. */
interface OnBookingStarted {
    fun onBookingStarted(isASAPRide: Boolean)
}
