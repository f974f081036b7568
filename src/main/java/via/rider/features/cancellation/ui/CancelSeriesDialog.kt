package via.rider.features.cancellation.ui

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider
import via.rider.features.dialog.BaseDialog2

/**
 * Asks whether to cancel one ride of a series or all the following ones; [onCancelRide] gets true
 * for the whole series.
 */
class CancelSeriesDialog(
    context: Context,
    attrs: AttributeSet?,
    private val message: String,
    private val cancelFee: String?,
    private val onCancelRide: (Boolean) -> Unit,
    private val labelProvider: CancelButtonLabelProvider,
) : BaseDialog2(context, attrs) {

    override val dialogTag: String
        get() = "cancel_series_dialog"

    @Composable
    override fun Content() {
        CancelRecurringRideDialogComposable(
            dialogMessage = message,
            rideType = cancelFee,
            onCancelRide = onCancelRide,
            onDismiss = ::dismiss,
            getCancelRideButtonTypeUseCase = labelProvider,
        )
    }
}
