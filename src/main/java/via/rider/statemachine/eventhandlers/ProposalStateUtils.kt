package via.rider.statemachine.eventhandlers

import via.rider.repository.LocalFeatureToggleRepository
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * Shared helpers of the proposal event handlers.
 */
object ProposalStateUtils {

    /**
     * The proposal payload to carry on from the state: see [ProposalEventHandler2.resolvePayload].
     */
    @JvmStatic
    fun resolvePayload(state: State<*>, stateMachine: StateMachine): ProposalStatePayload =
        ProposalEventHandler2.resolvePayload(state, stateMachine)

    @JvmStatic
    fun initBookingFlowTrackerSteps(localFeatureToggleRepository: LocalFeatureToggleRepository) =
        ProposalEventHandler2.initBookingFlowTrackerSteps(localFeatureToggleRepository)
}
