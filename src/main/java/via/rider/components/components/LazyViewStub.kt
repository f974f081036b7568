/*
 * Inflates a data-binding view stub on first access and returns its view cast to T, passing each
 * inflation to an optional listener.
 */
package via.rider.components.components

import android.view.View
import android.view.ViewStub
import androidx.databinding.ViewStubProxy

class LazyViewStub<T : View> @JvmOverloads constructor(
    private val viewStub: ViewStubProxy,
    private val onInflate: OnInflateListener<T>? = null
) {
    interface OnInflateListener<T : View> {
        fun onInflate(stub: ViewStub?, inflated: T?)
    }

    init {
        viewStub.setOnInflateListener { stub: ViewStub?, view: View? ->
            onInflate?.onInflate(stub, view as T?)
        }
    }

    val inflatedView: T
        get() {
            // Once inflated, later reads skip inflate and return the root the proxy already holds.
            if (!viewStub.isInflated) {
                inflate()
            }
            return viewStub.root as T
        }

    fun inflate(): T {
        return viewStub.viewStub?.inflate() as T
    }

    val isInflated: Boolean
        get() = viewStub.isInflated
}
