package via.rider.model

/** The placeholder the booking flow shows while a step loads. */
enum class BookingFlowStepsLoaderMode {
    SCHEDULE_SKELETON,
    DETAILS_SKELETON,
    EXTRA_PASSENGERS_SKELETON,
    LOADER_SKELETON,
    PROPOSAL_SPINNER,
}
