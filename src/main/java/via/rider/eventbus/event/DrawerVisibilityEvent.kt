package via.rider.eventbus.event

import via.rider.frontend.entity.directions.MultiLeg

/**
 * Shows or hides the trip drawer; a visible drawer carries the legs it displays.
 */
data class DrawerVisibilityEvent @JvmOverloads constructor(
    val isVisible: Boolean,
    val legs: List<MultiLeg>? = null,
    val shouldShowViaLegArc: Boolean = false
)
