package via.rider.features.cancellation.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentActivity
import via.rider.features.cancellation.CancelReasonType
import via.rider.features.cancellation.CancellationReasonModel
import via.rider.features.cancellation.CancellationReasonProvider
import via.rider.features.dialog.BaseDialog2
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.util.findFragmentActivity

/**
 * Dialog listing cancellation reasons for one sub-service key and reason type, and passing the
 * chosen reason or a cancel back through the callbacks.
 */
class CancellationReasonSelectionDialog(
    context: Context,
    private val subServiceKey: String = "default",
    private val cancelReasonType: CancelReasonType,
    private var onReasonSelected: ((CancellationReasonModel) -> Unit)?,
    private var onCancel: (() -> Unit)?,
    private val onDismissDialogActivityAction: (() -> Unit)?
) : BaseDialog2(context, null) {

    @Composable
    override fun Content() {
        // The composition is disposed when the dialog's view detaches from its window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        val entryPoint = LocalRiderConfigurationRepositoryEntrypoint.get()
        val cancellationReasonProvider = CancellationReasonProvider(entryPoint)
        // remember fetches the reasons once per composition, not again on every recomposition.
        val cancellationReasons = remember {
            cancellationReasonProvider.getCancellationReasons(
                context,
                subServiceKey,
                cancelReasonType
            )
        }
        val currentActivity = LocalContext.current.findFragmentActivity()

        // Keyed on the reasons object, so loading reruns only if that object changes. With no
        // FragmentActivity in the context chain, nothing is loaded.
        LaunchedEffect(cancellationReasons) {
            currentActivity?.let { activity ->
                cancellationReasons.loadSelectedReasons(this@CancellationReasonSelectionDialog, activity)
            }
        }

        ShowCancelRideReasonSelectionDialog(
            cancellationReasons = cancellationReasons,
            onReasonSelected = this@CancellationReasonSelectionDialog.onReasonSelected,
            onCancel = this@CancellationReasonSelectionDialog.onCancel,
            dismissDialog = { activity -> onDismiss(activity) }
        )

        // Keyed on Unit, so this runs once when the content enters the composition.
        LaunchedEffect(Unit) {
            cancellationReasons.consumeReasons()
        }
    }

    override fun onDismiss(activity: FragmentActivity) {
        // Clear callbacks
        this.onReasonSelected = null
        // The dismiss action runs after both callbacks are cleared and before the base class
        // handles the dismissal.
        this.onCancel = null
        this.onDismissDialogActivityAction?.invoke()
        super.onDismiss(activity)
    }

    override fun getDialogTag(): String = "CancellationReasonSelectionDialog"

}
