/*
 * Assembles a proposals list and a proposals footer as composable lambdas and returns them in a
 * map. The footer reads the view model's route visibility state each time it composes. Its other
 * inputs are inert: a click handler that does nothing, a timer state that starts false and a
 * duration of zero.
 */
package via.rider.features.proposal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

import hinwech.neumunster.R

import kotlinx.coroutines.flow.MutableStateFlow

import via.rider.ViaRiderApplication
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.features.proposal.model.ProposalButtonModel
import via.rider.features.proposal.model.ProposalPassenger
import via.rider.features.proposal.model.ProposalSchedule
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.viewmodel.ProposalViewModel

/**
 * Builds the list and footer composables of the proposals drawer, keyed by slot,
 * so that the drawer can be measured.
 */
object ProposalDrawerMeasureUtil {

    /**
     * methodUi is passed on as the footer's schedule model and rideState as its passenger model.
     */
    fun buildDrawerSlots(
        proposalsState: ProposalSectionMap,
        paymentMethod: PaymentMethodUiModel?,
        methodUi: ProposalSchedule,
        rideState: ProposalPassenger,
        vm: ProposalViewModel
    ): Map<String, @Composable () -> Unit> {
        val proposalListItems = proposalsState

        val routeVisibilityState = vm.routeVisibilityState

        // The list receives a new flow holding null in place of any selection state.
        val drawerList: @Composable () -> Unit = {
            ProposalsList(
                proposalItems = proposalListItems,
                selectedProposalFlow = MutableStateFlow(null)
            )
        }

        // If findFirstMatching yields no item, or that item has no button model, the label falls
        // back to the book_a_ride string, fetched through the application instance.
        val drawerFooter: @Composable () -> Unit = {
            val proposalButtonModel = proposalListItems
                .findFirstMatching()?.proposalButtonModel ?: ProposalButtonModel(
                ViaRiderApplication.getInstance().getString(R.string.book_a_ride)
            )
            ProposalFooter(
                model = paymentMethod,
                proposalPassengerModel = rideState,
                proposalScheduleModel = methodUi,
                buttonModel = proposalButtonModel,
                onButtonClick = { },
                enabled = routeVisibilityState.value,
                timerStarted = mutableStateOf(false),
                timerDuration = 0,
            )
        }

        // Callers look the lambdas up by these two exact keys.
        return mapOf(
            "list" to drawerList,
            "footer" to drawerFooter
        )
    }
}
