package via.rider.statemachine.analytics.events.proposal

/**
 * Where the rider clicked to book the ride.
 */
sealed class BookRideClickOrigin {
    object Proposals : BookRideClickOrigin()

    object TripDetails : BookRideClickOrigin()
}
