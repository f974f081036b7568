/*
 * Shows an account-inactive dialog for each non-null emission of the error flow, after first
 * invoking the supplied callback. Collection runs in a child coroutine launched in the given
 * scope.
 */
package via.rider.features.proposal.delegates

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.InterceptedError

class ProposalAccountInactiveErrorDialogDelegate(
    private val context: Context,
    private val proposalDialogNavigator: ProposalDialogHelper,
    private val errorFlow: Flow<InterceptedError.AccountInactiveWrapper?>,
    private val onInactiveErrorTriggered: () -> Unit
) : CoroutineDelegate {

    override suspend fun run(scope: CoroutineScope) {
        // Launching makes run return at once instead of suspending. The collection then lives and
        // is cancelled with the scope.
        scope.launch {
            errorFlow.filterNotNull().collect(InactiveErrorCollector())
        }
    }

    override val minLifecycleState: androidx.lifecycle.Lifecycle.State
        get() = androidx.lifecycle.Lifecycle.State.STARTED

    private inner class InactiveErrorCollector : FlowCollector<InterceptedError.AccountInactiveWrapper> {
        override suspend fun emit(value: InterceptedError.AccountInactiveWrapper) {
            // The callback runs before the dialog is requested, so the caller can react first. If
            // it throws, the dialog is not shown.
            onInactiveErrorTriggered()
            proposalDialogNavigator.showAccountInactiveError(context, value.unwrap())
        }
    }
}
