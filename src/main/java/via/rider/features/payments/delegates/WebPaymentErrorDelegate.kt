package via.rider.features.payments.delegates

import android.content.Context
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import via.rider.features.dialog.DialogManager
import via.rider.util.coroutines.CoroutineDelegate

/** While the screen is started, ends its loading state and shows an error dialog for each web payment failure. */
class WebPaymentErrorDelegate(
    val context: Context,
    private val errors: Flow<Throwable?>,
    val dialogManager: DialogManager,
    val loadingCallback: LoadingCallback,
) : CoroutineDelegate {
    fun interface LoadingCallback {
        operator fun invoke(isLoading: Boolean)
    }

    override val minLifecycleState: Lifecycle.State = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        errors.filterNotNull().collect(WebPaymentErrorEmitter(this))
    }
}
