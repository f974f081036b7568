package via.rider.features.cancellation.ui

import android.content.Context
import hinwech.neumunster.R
import via.rider.features.common.drawer.AnnouncementStyle
import via.rider.features.dialog.models.DialogModel2
import via.rider.infra.utils.AccessibilityUtils
import via.rider.util.ViewIdUtil

/**
 * Confirmation dialog for cancelling a ride
 *
 * @property context Context used to access resources
 * @property title Optional dialog title
 * @property message Optional dialog message
 * @property cancellationFee Optional cancellation fee displayed in the confirm button copy
 * @property onPrimaryButtonClick Callback to confirm ride cancellation
 * @property onSecondaryButtonClick Callback to dismiss dialog
 * @property shouldCancelAllRides When true, show the cancel-ride-series copy
 * @property onDismissed Invoked when the dialog is dismissed
 */
class CancelRideDialog(
    context: Context,
    title: String = context.getString(R.string.cancel_ride),
    message: String = context.getString(R.string.cancel_ride_dialog_title_no_charge),
    cancellationFee: String? = null,
    onPrimaryButtonClick: () -> Unit,
    onSecondaryButtonClick: () -> Unit,
    shouldCancelAllRides: Boolean = false,
    onDismissed: (() -> Unit)? = null,
) : DialogModel2(
    dialogTag = "ride_cancellation_dialog",
    title = title,
    message = message,
    primaryButtonText = buildYesButtonText(cancellationFee, context, shouldCancelAllRides),
    primaryButtonClick = onPrimaryButtonClick,
    secondaryButtonText = context.getString(R.string.dismiss),
    secondaryButtonClick = onSecondaryButtonClick,
    onDismissed = onDismissed,
)
