/*
 * Carries whether the info window is shown, as one flag.
 */
package via.rider.eventbus.event

data class InfoWindowEvent(val isShown: Boolean)
