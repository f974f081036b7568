/*
 * Turns any collected Throwable into a generic server error dialog through the delegate; the
 * throwable's own content is never shown, and dismissing does nothing.
 */
package via.rider.features.payments.delegates

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.infra.R

internal class WebPaymentErrorEmitter<T : Throwable>(private val delegate: WebPaymentErrorDelegate) :
    FlowCollector<T> {
    override suspend fun emit(value: T) = showError(value)

    private suspend fun showError(error: Throwable) {
        // Reports loading as false before queuing the dialog, unlike AddPaymentErrorEmitter, which
        // leaves loading untouched.
        delegate.loadingCallback(false)

        delegate.dialogManager.enqueueDialog(
            dialogModel = ErrorDialogModel(
                dialogTag = "web_payment_error_dialog",
                errorMessage = delegate.context.getString(R.string.error_server),
                errorButtonText = delegate.context.getString(hinwech.neumunster.R.string.ok),
                errorCallback = ::onDismiss
            )
        )
    }

    private fun onDismiss() {}
}
