package via.rider.statemachine.states.proposal.preschedule

/**
 * Marks the preschedule states that are a step of the booking flow tracker.
 */
interface IPrescheduleStepState<P>
