package via.rider.features.booking_flow.usecases

import javax.inject.Inject

/**
 * Whether rides are scheduled through the compose booking flow (details, passengers, schedule
 * steps) instead of the legacy preschedule screens.
 */
class RideScheduleUseCase @Inject constructor(
    private val isImprovedPrebookingFlowEnabledUseCase: IsImprovedPrebookingFlowEnabledUseCase,
) {
    fun isEnabled(): Boolean = isImprovedPrebookingFlowEnabledUseCase()
}
