/*
 * Two delegates forward non-null values from the prescheduled booking result flows to callbacks,
 * and each declares STARTED as its minimum lifecycle state.
 */
package via.rider.features.accept_proposals.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import via.rider.features.accept_proposals.viewmodel.PrescheduleBookingSuccessModel
import via.rider.util.coroutines.CoroutineDelegate

/** Hands each booking failure of a prescheduled ride to [onError]. */
class PrescheduleBookingErrorDelegate(
    private val bookingErrors: Flow<Throwable?>,
    private val onError: (Throwable) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    /**
     * Suspends while the flow emits, until it completes or the scope is cancelled; null emissions
     * never reach onError.
     */
    override suspend fun run(scope: CoroutineScope) {
        bookingErrors.filterNotNull().collect { onError(it) }
    }
}

/** Hands each booked prescheduled ride to [onBookingCompleted]. */
class PrescheduleBookingSuccessDelegate(
    private val bookingSuccess: Flow<PrescheduleBookingSuccessModel?>,
    private val onBookingCompleted: (PrescheduleBookingSuccessModel) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    /**
     * Follows the same pattern as the error delegate: nulls are skipped and each remaining value
     * reaches onBookingCompleted in order.
     */
    override suspend fun run(scope: CoroutineScope) {
        bookingSuccess.filterNotNull().collect { onBookingCompleted(it) }
    }
}
