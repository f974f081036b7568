/*
 * Shows a non-closable-while-busy bottom sheet asking the rider to confirm a ticket purchase. The
 * public entry point hands off to a private composable that finds the hosting FragmentActivity and
 * gets a TicketPurchaseViewModel scoped to it. That composable waits for the purchase-complete
 * signal to call onDismiss, and locks the sheet while a purchase is in progress. Content reads the
 * same activity-scoped view model to disable Cancel and show loading on Confirm, so the sheet and
 * its buttons share one in-progress state.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.PlexTheme
import via.rider.activities.tickets.TicketPurchaseViewModel
import via.rider.features.dialog.ModalBottomSheetDialog
import via.rider.util.findFragmentActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import hinwech.neumunster.R

/**
 * Confirmation sheet for a ticket purchase of [message], the price to pay. [onDismiss] runs when
 * the rider cancels and when the purchase completes.
 */
@Composable
fun TicketPurchaseConfirmationDialog(
    message: String,
    onConfirm: () -> Unit,
    onDismiss: (FragmentActivity) -> Unit
) {
    TicketActivationConfirmationDialogComposable(message, onConfirm, onDismiss)
}

@Composable
private fun TicketActivationConfirmationDialogComposable(
    message: String,
    onConfirm: () -> Unit,
    onDismiss: (FragmentActivity) -> Unit
) {
    // If the context has no FragmentActivity, nothing is emitted: no sheet is shown and onDismiss
    // is never called.
    val activity = LocalContext.current.findFragmentActivity() ?: return
    // Scoping to the activity rather than this composable lets the view model and its purchase
    // state outlive the sheet; the activity's creation extras go to its factory.
    val viewModel: TicketPurchaseViewModel = viewModel(
        viewModelStoreOwner = activity,
        extras = activity.defaultViewModelCreationExtras
    )
    val coroutineScope = rememberCoroutineScope()
    // A constant key runs the effect once per entry into composition, not on each recomposition;
    // the listener runs in the remembered scope, so it is cancelled when this composable leaves
    // composition.
    LaunchedEffect(null) {
        coroutineScope.launch {
            // Suspends until the flow yields true, then stops collecting, so the completion
            // dismiss fires at most once per composition.
            viewModel.purchaseCompleteFlow.first { it }
            onDismiss(activity)
        }
    }
    // collectAsState without an initial value needs a StateFlow, and each change recomposes the
    // sheet's drag and dismiss settings.
    val isPurchaseInProgress by viewModel.purchaseInProgressFlow.collectAsState()
    // Visibility is fixed at true, so closing depends on onDismiss; while purchasing, dragging is
    // off and outside dismiss requests are ignored.
    ModalBottomSheetDialog(
        isVisible = true,
        draggableEnabled = !isPurchaseInProgress,
        dismiss = {
            if (!isPurchaseInProgress) onDismiss(activity)
        },
        content = {
            Content(activity, message, onDismiss, onConfirm)
        },
        containerColor = PlexTheme.colors().background,
    )
}

// Body of the confirmation bottom sheet: title, message and cancel / confirm buttons.
@Composable
private fun Content(
    activity: FragmentActivity,
    message: String,
    onDismiss: (FragmentActivity) -> Unit,
    onConfirm: () -> Unit
) {
    // Same owner and default key return the instance created above, so no extras are needed here.
    val viewModel: TicketPurchaseViewModel = viewModel(viewModelStoreOwner = activity)
    val isPurchaseInProgress by viewModel.purchaseInProgressFlow.collectAsState()
    Column(
        modifier = Modifier.wrapContentHeight().fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.ticket_purchase_confirmation_title),
            modifier = Modifier.padding(
                start = PlexTheme.spacing().contentPadding,
                top = PlexTheme.spacing().sectionSpacing,
                end = PlexTheme.spacing().contentPadding
            ),
            style = PlexTheme.typography().h6
        )
        Text(
            text = stringResource(R.string.ticket_purchase_confirmation_message, message),
            modifier = Modifier.padding(
                start = PlexTheme.spacing().contentPadding,
                top = PlexTheme.spacing().itemSpacing,
                end = PlexTheme.spacing().contentPadding,
                bottom = PlexTheme.spacing().contentPadding
            ),
            style = PlexTheme.typography().body1
        )
        // Both buttons take weight 1f, so they split the row's width left after the spacer
        // equally.
        Row(
            modifier = Modifier.padding(
                start = PlexTheme.spacing().contentPadding,
                end = PlexTheme.spacing().contentPadding,
                bottom = PlexTheme.spacing().buttonSpacing
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Disabled during a purchase, matching the sheet's blocked dismiss, so the rider
            // cannot cancel mid-purchase.
            PlexCtaButton(
                text = stringResource(R.string.cancel),
                modifier = Modifier.weight(1f),
                colors = CtaButtonDefaults.secondaryButtonColors(),
                enabled = !isPurchaseInProgress,
                onClick = {
                    onDismiss(activity)
                }
            )
            // Padding on all sides doubles the gap: a buttonSpacing of 8dp leaves 16dp between
            // buttons.
            Spacer(modifier = Modifier.padding(PlexTheme.spacing().buttonSpacing))
            // Confirm only starts the purchase; the sheet closes through the completion listener,
            // not from this click.
            PlexCtaButton(
                text = stringResource(R.string.confirm),
                modifier = Modifier.weight(1f),
                colors = CtaButtonDefaults.primaryButtonColors(),
                loading = isPurchaseInProgress,
                onClick = {
                    onConfirm()
                }
            )
        }
    }
}
