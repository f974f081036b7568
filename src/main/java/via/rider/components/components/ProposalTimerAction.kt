package via.rider.components.components

/**
 * What the proposals list does with its expiry timer: START runs the countdown and shows the
 * progress views, NONE leaves the timer off.
 */
enum class ProposalTimerAction {
    START,
    NONE,
}
