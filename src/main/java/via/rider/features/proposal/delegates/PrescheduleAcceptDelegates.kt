package via.rider.features.proposal.delegates

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import via.rider.common.ObserverDelegate
import via.rider.features.accept_proposals.viewmodel.PrescheduleBookingSuccessModel
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.frontend.error.InvalidTimeError
import via.rider.frontend.error.PrescheduledRideTimeslotError

/** Observes [liveData] while the owner lives; null values are skipped. */
abstract class NonNullLiveDataDelegate<T : Any>(private val liveData: LiveData<T?>) : ObserverDelegate {
    private val observer = Observer<T?> { value -> value?.let(::onValue) }

    protected abstract fun onValue(value: T)

    override fun observe(lifecycleOwner: LifecycleOwner) = liveData.observe(lifecycleOwner, observer)

    override fun stopObserving() = liveData.removeObserver(observer)
}

/** A prescheduled ride got booked from the proposals. */
class PrescheduleBookingSuccessDelegate(
    liveData: LiveData<PrescheduleBookingSuccessModel?>,
    private val onBookingSuccess: (PrescheduleBookingSuccessModel) -> Unit,
) : NonNullLiveDataDelegate<PrescheduleBookingSuccessModel>(liveData) {
    override fun onValue(value: PrescheduleBookingSuccessModel) = onBookingSuccess(value)
}

/**
 * Booking a prescheduled proposal failed. A time that can no longer be booked goes back to the
 * schedule; any other failure shows the accept error.
 */
class PrescheduleExceptionDelegate(
    liveData: LiveData<Throwable?>,
    private val dialogNavigator: ProposalDialogHelper,
    private val onCantBookEarlierException: (Throwable) -> Unit,
) : NonNullLiveDataDelegate<Throwable>(liveData) {
    override fun onValue(value: Throwable) {
        if (value is PrescheduledRideTimeslotError) onCantBookEarlierException(value) else dialogNavigator.showAcceptError(value)
    }
}

/** The picked time is no longer valid: the dialog explains and sends the rider back to the schedule. */
class InvalidTimeErrorDelegate(
    liveData: LiveData<InvalidTimeError?>,
    private val dialogNavigator: ProposalDialogHelper,
) : NonNullLiveDataDelegate<InvalidTimeError>(liveData) {
    override fun onValue(value: InvalidTimeError) = dialogNavigator.showInvalidTimeError(value)
}
