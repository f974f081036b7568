package via.rider.features.booking_flow.usecases

import javax.inject.Inject
import via.rider.repository.LocalFeatureToggleRepository

/**
 * The improved prebooking flow (timing intent before the booking steps) rides on prescheduling v3.
 */
class IsImprovedPrebookingFlowEnabledUseCase @Inject constructor(
    private val localFeatureToggleRepository: LocalFeatureToggleRepository
) {
    operator fun invoke(): Boolean =
        localFeatureToggleRepository.allowPreschedulingRides() && localFeatureToggleRepository.isPreschedulingV3Enabled()
}
