package via.rider.components.components

/**
 * What a proposals-list state asks of the proposal expiry timer: START runs the countdown shown
 * over the proposals, NONE leaves the timer as it is.
 */
enum class ProposalTimerAction {
    START,
    NONE
}
