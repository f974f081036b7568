/*
 * Shows an unsupported-version dialog for each non-null error emitted by the flow. Collection
 * happens in a coroutine launched in the given scope, and the inner collector unwraps each error
 * and passes it with the context.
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

class ProposalUnsupportedVersionErrorDialogDelegate(
    private val context: Context,
    private val proposalDialogNavigator: ProposalDialogHelper,
    private val errorFlow: Flow<InterceptedError.UnsupportedVersionWrapper?>,
) : CoroutineDelegate {

    override suspend fun run(scope: CoroutineScope) {
        // Launching lets run return immediately. The collector then lives as long as the scope
        // does.
        scope.launch {
            errorFlow.filterNotNull().collect(UnsupportedVersionErrorCollector())
        }
    }

    override val minLifecycleState: androidx.lifecycle.Lifecycle.State
        get() = androidx.lifecycle.Lifecycle.State.STARTED

    /**
     * The inner class reads the outer context and dialog helper, so each collector is tied to its
     * delegate instance.
     */
    private inner class UnsupportedVersionErrorCollector : FlowCollector<InterceptedError.UnsupportedVersionWrapper> {
        override suspend fun emit(value: InterceptedError.UnsupportedVersionWrapper) {
            proposalDialogNavigator.showUnsupportedVersionDialog(context, value.unwrap())
        }
    }
}
