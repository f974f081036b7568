package via.rider.viewmodel.mapactivity

/** Whether the chosen origin and destination can be booked. */
sealed class ReadyForBookingState {
    /** Both ends are chosen and approved, and the route is permitted. */
    object Ready : ReadyForBookingState()

    /** An end is missing or still waits for the rider's approval. */
    object NotReady : ReadyForBookingState()

    /** Both ends are chosen, but the destination is outside what the origin's service area allows. */
    object PolygonBlockerViolation : ReadyForBookingState()

    companion object {
        /** The name the older screens use for [Ready]. */
        @JvmStatic
        val ReadyForBooking: ReadyForBookingState get() = Ready
    }
}
