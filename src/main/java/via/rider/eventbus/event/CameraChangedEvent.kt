package via.rider.eventbus.event

/**
 * Posted after each camera change; the address is the title of a clicked marker, or null.
 */
data class CameraChangedEvent(val isAnimatingCamera: Boolean, val address: String?)
