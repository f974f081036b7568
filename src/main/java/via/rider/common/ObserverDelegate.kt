package via.rider.common

import androidx.lifecycle.LifecycleOwner

/** Observes LiveData for a screen between [observe] and [stopObserving]. */
interface ObserverDelegate {
    fun observe(lifecycleOwner: LifecycleOwner)

    fun stopObserving()
}
