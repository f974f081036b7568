package via.rider.features.history.details

import via.rider.frontend.entity.support.SupportAction

/**
 * Represents the result of determining available support actions for a History Ride.
 * @property shouldShowLetUsKnow Flag indicating whether the general "Let us know" option should be shown.
 * @property actions List of specific support actions available.
 */
data class HistorySupportActions(
    val shouldShowLetUsKnow: Boolean,
    val actions: List<SupportAction>
)
