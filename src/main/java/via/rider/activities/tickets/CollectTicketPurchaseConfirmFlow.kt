/*
 * Collects the view model's purchase confirmations, skipping nulls and consecutive equal values,
 * and passes each one to TicketPurchaseConfirmFlowCollector.
 */
package via.rider.activities.tickets

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

internal suspend fun RemoteTicketsActivity.collectTicketPurchaseConfirmFlow() {
    RemoteTicketsActivity.LOGGER.debug("Collecting on ticketPurchaseConfirmFlow")
    viewModel.ticketPurchaseConfirmFlow
        .filterNotNull()
        .distinctUntilChanged()
        .collect(TicketPurchaseConfirmFlowCollector(this))
}
