/*
 * Shows a proposal error dialog for each non-null generic error emitted by the flow, and drops
 * null emissions.
 */
package via.rider.features.proposal.delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.Flow
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.InterceptedError

class ProposalDialogEventDelegate(
    private val proposalDialogNavigator: ProposalDialogHelper,
    private val errorFlow: Flow<InterceptedError.GenericErrorWrapper?>,
) : CoroutineDelegate {

    override suspend fun run(scope: CoroutineScope) {
        // This collects in place, so run stays suspended until the flow ends or the scope is
        // cancelled.
        errorFlow.filterNotNull().collect {
            proposalDialogNavigator.showProposalError(it.unwrap())
        }
    }

    override val minLifecycleState: androidx.lifecycle.Lifecycle.State
        get() = androidx.lifecycle.Lifecycle.State.STARTED
}
