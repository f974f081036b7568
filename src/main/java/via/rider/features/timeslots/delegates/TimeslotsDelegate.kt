/*
 * While its owner is at least STARTED, the delegate collects a flow of timeslot request errors and
 * passes each non-null error to the navigator that shows the proposal error.
 */
package via.rider.features.timeslots.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import via.rider.features.timeslots.navigator.TimeslotErrorNavigator
import via.rider.infra.frontend.error.APIError
import via.rider.util.coroutines.CoroutineDelegate

/** A timeslots request failed: the error dialog shows, and OK starts the booking over. */
class TimeslotsDelegate(
    private val timeslotErrorNavigator: TimeslotErrorNavigator,
    private val errorFlow: Flow<APIError?>,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // Null values are filtered out, so when the flow resets its error to null, no dialog is
        // shown for the reset.
        errorFlow.filterNotNull().collect { timeslotErrorNavigator.showProposalError(it) }
    }
}
