/*
 * Turns each failed add of a payment method into an error dialog queued on the delegate's dialog
 * manager, reading strings through the delegate's context; dismissing the dialog does nothing.
 */
package via.rider.features.payments.delegates

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.features.payments.models.AddPaymentMethodError
import via.rider.infra.R

internal class AddPaymentErrorEmitter<T : AddPaymentMethodError>(private val delegate: AddPaymentErrorDelegate) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Only a null API message falls back to the generic server error text.
        val message = value.error.message ?: delegate.context.getString(R.string.error_server)

        delegate.dialogManager.enqueueDialog(
            dialogModel = ErrorDialogModel(
                dialogTag = "web_payment_error_dialog",
                errorMessage = message,
                errorButtonText = delegate.context.getString(hinwech.neumunster.R.string.ok),
                errorCallback = ::onDismiss
            )
        )
    }

    private fun onDismiss() {}
}
