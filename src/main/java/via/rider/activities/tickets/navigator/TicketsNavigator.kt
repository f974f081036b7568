package via.rider.activities.tickets.navigator

import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import javax.inject.Inject
import via.rider.activities.tickets.dialogs.TicketActivationConfirmationDialog
import via.rider.activities.tickets.dialogs.TicketPurchaseConfirmationDialog
import via.rider.features.dialog.BaseDialog2
import via.rider.features.dialog.DialogManagerProvider

/**
 * Opens the confirmation sheets of the remote tickets screen. Each sheet closes itself before
 * [onCancel] runs, whether the rider cancelled or the action finished.
 */
class TicketsNavigator @Inject constructor() {

    /** Asks the rider to confirm activating the ticket titled [ticketTitle]. */
    fun showActivationConfirmation(
        activity: FragmentActivity,
        ticketTitle: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) {
        show(activity, ACTIVATION_DIALOG_TAG) { dialog ->
            TicketActivationConfirmationDialog(
                ticketTitle = ticketTitle,
                onConfirm = onConfirm,
                onCancel = { fragmentActivity ->
                    dialog.dismiss(fragmentActivity)
                    onCancel()
                },
            )
        }
    }

    /** Asks the rider to confirm buying tickets for [price], a formatted amount with currency. */
    fun showPurchaseConfirmation(
        activity: FragmentActivity,
        price: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ) {
        show(activity, PURCHASE_DIALOG_TAG) { dialog ->
            TicketPurchaseConfirmationDialog(
                message = price,
                onConfirm = onConfirm,
                onDismiss = { fragmentActivity ->
                    dialog.dismiss(fragmentActivity)
                    onCancel()
                },
            )
        }
    }

    private fun show(
        activity: FragmentActivity,
        tag: String,
        content: @Composable (BaseDialog2) -> Unit,
    ) {
        val dialog = object : BaseDialog2(activity) {
            override val dialogTag: String = tag

            @Composable
            override fun Content() {
                content(this)
            }
        }
        DialogManagerProvider.dialogManagerFor(activity).showComposeDialog(activity, dialog, true)
    }

    private companion object {
        const val ACTIVATION_DIALOG_TAG = "ticket_activation_confirmation_dialog"
        const val PURCHASE_DIALOG_TAG = "ticket_purchase_confirmation_dialog"
    }
}
