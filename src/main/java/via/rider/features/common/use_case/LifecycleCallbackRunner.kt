package via.rider.features.common.use_case

import android.view.Choreographer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Runs [callback] once, on the next frame, with that frame's time in nanoseconds. If the owner is
 * not started by then, the call waits until it is; once the owner is destroyed it never runs.
 * Creating the runner schedules it.
 */
class LifecycleCallbackRunner(
    private val lifecycle: Lifecycle,
    private val callback: (Long) -> Unit
) : Choreographer.FrameCallback {

    init {
        Choreographer.getInstance().postFrameCallback(this)
    }

    override fun doFrame(frameTimeNanos: Long) {
        val state = lifecycle.currentState
        when {
            state.isAtLeast(Lifecycle.State.STARTED) -> callback(frameTimeNanos)
            state == Lifecycle.State.DESTROYED -> Unit
            else -> lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    lifecycle.removeObserver(this)
                    callback(frameTimeNanos)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    lifecycle.removeObserver(this)
                }
            })
        }
    }
}
