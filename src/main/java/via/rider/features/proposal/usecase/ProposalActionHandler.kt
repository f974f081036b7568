/*
 * Routes the end of a multi-leg flow by an optional action string: reshow the proposal, re-request
 * proposals through the trip state machine, or reset and close the drawer. Collaborators are
 * fetched once, on first use of the object, and shared by all calls.
 */
package via.rider.features.proposal.usecase

import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent
import via.statemachine.Event

object ProposalActionHandler {
    private val drawerRouter: DrawerRouter = DrawerRouterProvider.get()

    private val flowHelperRepository: ProposalFlowHelperRepository =
        ProposalFlowHelperEntryPoint.repositoryFor()
    private val tripStateMachine = TripStateMachine.instance
    fun onMultiLegFinished(multiLegFinishedAction: String?) {
        // A null action and any unrecognized action both fall back to showing the proposal.
        if (multiLegFinishedAction == null) {
            drawerRouter.showProposal()
            return
        }
        handleAction(multiLegFinishedAction)
    }

    private fun handleAction(action: String) {
        when (action) {
            "REQUEST_PROPOSALS_AGAIN" -> {
                // Re-requesting sends the event with payload true and leaves the drawer as it is.
                tripStateMachine.dispatch(
                    Event.Builder(OnPrescheduleMultiLegRequestProposalEvent::class.java).setPayload(true)
                )
            }
            "RESET_TO_DROPOFF",
            "RESET_TO_INITIAL",
            "CLOSE_PROPOSALS",
                -> {
                // All three reset actions clear flow helper state, then reset the state machine,
                // then close the drawer.
                flowHelperRepository.resetFlow()
                tripStateMachine.dispatchReset()
                drawerRouter.closeDrawer()
            }
            else -> drawerRouter.showProposal()
        }
    }
}
