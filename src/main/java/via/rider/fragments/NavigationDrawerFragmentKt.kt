@file:JvmName("NavigationDrawerFragmentKtKt")

package via.rider.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects [flow] while [lifecycleOwner] is at least in [state], handing each value to [onEach];
 * collection stops below that state and restarts when it is reached again.
 */
fun <T> collectWithLifecycle(
    lifecycleOwner: LifecycleOwner,
    flow: Flow<T>,
    state: Lifecycle.State,
    onEach: (T) -> Unit,
) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(state) {
            flow.collect { value -> onEach(value) }
        }
    }
}
