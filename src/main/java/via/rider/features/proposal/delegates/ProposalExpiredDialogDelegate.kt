package via.rider.features.proposal.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.features.proposal.model.ExpiredProposalModel
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.ProposalViewModel

/**
 * Shows the expired-proposal dialog for every proposal that expired before it was booked. Trying
 * another ride runs [onTimeOver] (proposals are requested again); a dismissal without it stops the
 * proposal countdown. Either way [onDismiss] clears the expired event.
 */
class ProposalExpiredDialogDelegate(
    private val proposalVm: ProposalViewModel,
    private val expiredEvents: Flow<ExpiredProposalModel?>,
    private val dialogController: ProposalDialogHelper,
    private val onTimeOver: () -> Unit,
    private val onDismiss: () -> Unit,
) : CoroutineDelegate {

    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        expiredEvents.filterNotNull().collect {
            dialogController.showRebookExpiredProposal(
                onRebookExpiredProposalConfirmed = {
                    onDismiss()
                    onTimeOver()
                },
                onRebookExpiredProposalDeclined = {
                    onDismiss()
                    proposalVm.stopCounting()
                },
            )
        }
    }
}
