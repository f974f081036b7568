/*
 * Gives a controller one fixed view, passed in at construction.
 */
package via.rider.controllers

import via.rider.components.map.ControllerView

abstract class SingleViewController<T : ControllerView>(private val controllerView: T) :
    BaseViewController<T>() {
    override fun getView(): T {
        return controllerView
    }
}
