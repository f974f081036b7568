/*
 * Handles each confirmation by clearing it, logging the dialog's Next click, and starting the
 * purchase with the amount in cents.
 */
package via.rider.activities.tickets

import kotlinx.coroutines.flow.FlowCollector

import via.rider.analytics.logs.tickets.PurchaseTicketDialogClickAnalyticsEvent

internal class TicketPurchaseConfirmFlowCollector(
    private val activity: RemoteTicketsActivity
) : FlowCollector<TicketPurchaseViewModel.TicketPurchaseConfirmModel> {
    override suspend fun emit(value: TicketPurchaseViewModel.TicketPurchaseConfirmModel) {
        RemoteTicketsActivity.LOGGER.debug("Received ticketPurchaseConfirmFlow")
        // The confirmation is cleared first so that a collector started later, such as after the
        // activity is recreated, does not get the state flow's replay of it.
        activity.viewModel.resetTicketPurchaseConfirmFlow()
        activity.trackPurchaseDialogClick(PurchaseTicketDialogClickAnalyticsEvent.Action.Next)
        activity.purchaseTickets(
            purchaseDataMap = value.purchaseDataMap,
            amountInCents = activity.toCents(value.amount)
        )
    }
}
