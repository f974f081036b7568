package via.rider.statemachine.analytics.events.proposal

/**
 * Whether a ride is booked ahead or on demand.
 */
sealed class BookRideFlow {
    object PreBook : BookRideFlow()

    object OnDemand : BookRideFlow()
}
