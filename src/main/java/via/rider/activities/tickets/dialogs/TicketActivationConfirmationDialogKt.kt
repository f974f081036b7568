/*
 * Shows a bottom-sheet dialog that asks the rider to confirm activating a ticket, with a headline,
 * a message naming the ticket, and Cancel and Confirm buttons side by side. The public composable
 * forwards to a private one, which finds the hosting FragmentActivity and opens a
 * ModalBottomSheetDialog whose body is built by Content. That same activity goes to every cancel
 * call, whether from dismissing the sheet, tapping Cancel or tapping Confirm, so onCancel is the
 * one path that closes the dialog.
 */
package via.rider.activities.tickets.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentActivity
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import hinwech.neumunster.R
import via.rider.features.dialog.ModalBottomSheetDialog
import via.rider.util.findFragmentActivity

/**
 * Two-button confirmation dialog to ask the role for confirmation to perform an action.
 *
 * @param ticketTitle Full title for the ticket the role is activating.
 * @param onConfirm Function to be run on action confirmation.
 * @param onCancel Function to be run on action cancellation.
 */
@Composable
fun TicketActivationConfirmationDialog(
    ticketTitle: String,
    onConfirm: () -> Unit,
    onCancel: (fragmentActivity: FragmentActivity) -> Unit
) {
    // Forwards its three arguments unchanged and in the same order.
    TicketActivationConfirmationDialogComposable(ticketTitle, onConfirm, onCancel)
}

@Composable
private fun TicketActivationConfirmationDialogComposable(
    ticketTitle: String,
    onConfirm: () -> Unit,
    onCancel: (fragmentActivity: FragmentActivity) -> Unit
) {
    // When the lookup yields null, nothing is drawn and neither callback can ever run.
    val fragmentActivity = LocalContext.current.findFragmentActivity() ?: return
    // isVisible is fixed to true, so the sheet only goes away when the caller stops composing it,
    // and dismissing it reports to onCancel with the resolved activity.
    ModalBottomSheetDialog(
        dismiss = { onCancel(fragmentActivity) },
        isVisible = true,
        content = {
            Content(
                fragmentActivity,
                ticketTitle,
                onCancel,
                onConfirm
            )
        }
    )
}

/**
 * Takes cancel before confirm, the reverse of the public function, so positional call sites must
 * keep that order.
 */
@Composable
private fun Content(
    fragmentActivity: FragmentActivity,
    ticketTitle: String,
    cancel: (fragmentActivity: FragmentActivity) -> Unit,
    confirm: () -> Unit,
) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier.padding(
                start = AppTheme.spacing.medium,
                top = AppTheme.spacing.large,
                end = AppTheme.spacing.medium
            ), text = stringResource(R.string.ticket_activation_confirmation_title),
            style = AppTheme.typography.headline
        )
        // ticketTitle fills the format argument of the message string resource.
        Text(
            modifier = Modifier.padding(
                start = AppTheme.spacing.medium,
                top = AppTheme.spacing.small,
                end = AppTheme.spacing.medium,
                bottom = AppTheme.spacing.medium
            ), text = stringResource(R.string.ticket_activation_confirmation_message, ticketTitle),
            style = AppTheme.typography.body
        )
        // Both buttons use weight 1f, so they split the row width left after the spacer equally.
        Row(
            modifier = Modifier.padding(
                start = AppTheme.spacing.medium,
                end = AppTheme.spacing.medium,
                bottom = AppTheme.spacing.extraSmall
            ), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            PlexCtaButton(
                text = stringResource(R.string.cancel),
                modifier = Modifier.weight(1f),
                buttonColor = CtaButtonDefaults.secondaryColors,
                callback = { cancel(fragmentActivity) }
            )
            // Padding on all sides of an empty spacer gives a gap of twice extraSmall between the
            // buttons.
            Spacer(modifier = Modifier.padding(all = AppTheme.spacing.extraSmall))
            // confirm runs before cancel, so the confirm action happens while the dialog is still
            // shown.
            PlexCtaButton(
                text = stringResource(R.string.confirm),
                modifier = Modifier.weight(1f),
                buttonColor = CtaButtonDefaults.primaryColors,
                // Confirming also dismisses the dialog through the cancel callback.
                callback = {
                    confirm()
                    cancel(fragmentActivity)
                }
            )
        }
    }
}
