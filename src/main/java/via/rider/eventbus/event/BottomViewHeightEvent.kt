package via.rider.eventbus.event

/**
 * The height is 0 when the bottom view is hidden.
 */
data class BottomViewHeightEvent(val height: Int, val isShown: Boolean)
