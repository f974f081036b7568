/*
 * Sets a toolbar view's visibility to the given View visibility constant; @JvmStatic makes it
 * callable from Java as a static method.
 */
package via.rider.databinding

import via.rider.components.components.ToolbarView

object ToolbarBindingAdapter {
    @JvmStatic
    fun setToolbarVisibility(toolbarView: ToolbarView, visibility: Int) {
        toolbarView.visibility = visibility
    }
}
