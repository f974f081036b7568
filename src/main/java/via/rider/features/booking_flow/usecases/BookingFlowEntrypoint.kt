/*
 * A closed set of six entry points, each a data object, so a when over them can be exhaustive and
 * they compare by equality without payloads.
 */
package via.rider.features.booking_flow.usecases

/**
 * Where the booking flow was opened from.
 */
sealed class BookingFlowEntrypoint {
    data object BookingFlowStarted : BookingFlowEntrypoint()
    data object HomeScreen : BookingFlowEntrypoint()
    data object ProposalsFooter : BookingFlowEntrypoint()
    data object OnDemandUnavailable : BookingFlowEntrypoint()
    data object PrescheduledUnavailable : BookingFlowEntrypoint()
    data object UnavailableDestinationTimeslot : BookingFlowEntrypoint()
}
