/*
 * Marks the purchase as in progress, which clears any pending confirmation, then submits the
 * tickets with the nonce.
 */
package via.rider.activities.tickets

import via.rider.frontend.entity.payment.NonceDetails

internal fun RemoteTicketsActivity.purchaseConfirmation(
    tickets: Map<String, Int>,
    nonceDetails: NonceDetails,
) {
    viewModel.setPurchaseInProgress()
    submitPurchase(
        tickets,
        nonceDetails,
        null
    )
}
