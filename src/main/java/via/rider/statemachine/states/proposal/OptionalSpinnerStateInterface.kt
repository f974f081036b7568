package via.rider.statemachine.states.proposal

/**
 * Marks the proposal states that wait for the server and may show the proposals spinner.
 */
interface OptionalSpinnerStateInterface
