package via.rider.features.payments.delegates

import android.content.Context
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import via.rider.features.dialog.DialogManager
import via.rider.features.payments.models.AddPaymentMethodError
import via.rider.util.coroutines.CoroutineDelegate

/** While the screen is started, shows each failure to add a payment method as an error dialog. */
data class AddPaymentErrorDelegate(
    val context: Context,
    val errors: Flow<AddPaymentMethodError>,
    val dialogManager: DialogManager,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        errors.collect(AddPaymentErrorEmitter(this))
    }
}
