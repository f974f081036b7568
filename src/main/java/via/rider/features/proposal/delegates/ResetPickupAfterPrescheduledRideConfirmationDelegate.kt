/*
 * Collects a flow of booleans with a ResetPickupAfterRideConfirmationCollector and has STARTED as
 * its minLifecycleState. The collector receives the whole delegate, whose view models and
 * ride-capping source are internal rather than private.
 */
package via.rider.features.proposal.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import via.rider.features.ride_capping.usecase.data_source.RideCappingBannerVisibleFlowDataSource
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.LegacyMapViewModel
import via.rider.viewmodel.PrescheduleViewModel

/** A prescheduled ride was confirmed: the pickup is cleared for the next booking. */
class ResetPickupAfterPrescheduledRideConfirmationDelegate(
    private val resetPickupFlow: Flow<Boolean>,
    internal val proposalDialogNavigator: PrescheduleViewModel,
    internal val legacyMapViewModel: LegacyMapViewModel,
    internal val rideCappingDataSource: RideCappingBannerVisibleFlowDataSource,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        // Every emission, true or false, goes to the collector; this delegate does no filtering of
        // its own.
        resetPickupFlow.collect(ResetPickupAfterRideConfirmationCollector(this))
    }
}
