package via.rider.frontend.request

/** The screen asking for a journey's legs. */
enum class LegsDetailsFlowType {
    GENERAL, PROPOSAL, NEXT_RIDES, NEXT_RIDES_BANNER, INTERMODAL,
}
