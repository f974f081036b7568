/*
 * Gives a controller the view inflated from a lazy stub, read on each getView call.
 */
package via.rider.controllers

import via.rider.components.components.LazyViewStub
import via.rider.components.map.ControllerView

abstract class ViewStubController<T : ControllerView>(private val viewStub: LazyViewStub<T>) :
    BaseViewController<T>() {
    override fun getView(): T {
        return viewStub.inflatedView
    }
}
