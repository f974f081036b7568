package via.rider.util.coroutines

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope

/** Work a screen runs while its lifecycle is at least [minLifecycleState], such as collecting a flow of effects. */
interface CoroutineDelegate {
    val minLifecycleState: Lifecycle.State

    suspend fun run(scope: CoroutineScope)
}
