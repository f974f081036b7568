/*
 * On each true emission, resets the pickup, refreshes ride-capping data and then notifies the
 * dialog helper, reading all three from the owning delegate. False emissions do nothing.
 */
package via.rider.features.proposal.delegates

import kotlinx.coroutines.flow.FlowCollector

internal class ResetPickupAfterRideConfirmationCollector(
    private val delegate: ResetPickupAfterPrescheduledRideConfirmationDelegate
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            delegate.legacyMapViewModel.resetPickup()
            delegate.rideCappingDataSource.refresh()
            delegate.proposalDialogNavigator.onPickupReset()
        }
    }
}
