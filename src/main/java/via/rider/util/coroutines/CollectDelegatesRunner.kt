package via.rider.util.coroutines

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs each delegate in [lifecycleScope] whenever [lifecycleOwner] reaches the delegate's state, and
 * cancels it when the owner drops below that state.
 */
data class CollectDelegatesRunner(
    val lifecycleOwner: LifecycleOwner,
    val lifecycleScope: CoroutineScope,
    val delegates: List<CoroutineDelegate>,
) {
    fun start() {
        delegates.forEach { delegate ->
            lifecycleScope.launch {
                lifecycleOwner.repeatOnLifecycle(delegate.minLifecycleState) { delegate.run(this) }
            }
        }
    }
}
