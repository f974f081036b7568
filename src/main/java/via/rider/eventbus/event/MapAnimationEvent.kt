/*
 * Carries an animation flag together with a duration held as a Long.
 */
package via.rider.eventbus.event

data class MapAnimationEvent(val isAnimating: Boolean, val duration: Long)
