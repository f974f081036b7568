package via.rider.controllers.googlemap

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer that wraps a plain function, for when you don't need to actually interact
 * with the [androidx.lifecycle.LiveData].
 *
 * Usage:
 *
 * ```liveDataInstance.observe(viewLifecycleOwner, FunctionDelegateObserver { data -> ... })```
 */
internal class FunctionDelegateObserver<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    /**
     * Exposing the wrapped function lets equals treat two wrappers of the same function as the
     * same observer, so LiveData can match them on observe and remove.
     */
    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Two observers are equal when they wrap the same function.
     */
    override fun equals(other: Any?): Boolean {
        // Only observers that also expose a function delegate can be equal. The comparison is made
        // on that delegate.
        if (other !is Observer<*>) return false
        if (other !is FunctionAdapter) return false

        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Consistent with [equals].
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    /**
     * Forwards the changed value to the wrapped function.
     */
    override fun onChanged(t: T) {
        function.invoke(t)
    }
}
