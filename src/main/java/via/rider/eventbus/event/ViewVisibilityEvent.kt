/*
 * Carries a single visibility flag, which data class equality compares.
 */
package via.rider.eventbus.event

data class ViewVisibilityEvent(val isVisible: Boolean)
