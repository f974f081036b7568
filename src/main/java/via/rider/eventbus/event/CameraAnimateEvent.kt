/*
 * Carries whether the map camera is animating, as one flag.
 */
package via.rider.eventbus.event

data class CameraAnimateEvent(val isAnimating: Boolean)
