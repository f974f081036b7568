package via.rider.statemachine.viewaction

import via.rider.frontend.entity.directions.Leg

/**
 * The legs of a multi-leg route to draw; the sender is told once they are shown.
 */
class MultiLegViewActionPayload(
    val legs: List<Leg>,
    private val onShown: () -> Unit = {},
) {
    fun notifyShown() = onShown()
}
