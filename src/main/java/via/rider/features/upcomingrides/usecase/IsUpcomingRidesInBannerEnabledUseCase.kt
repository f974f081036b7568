/*
 * Tells whether upcoming rides appear in the banner; each call reads the
 * upcomingRidesBannerEnabled feature toggle.
 */
package via.rider.features.upcomingrides.usecase

import javax.inject.Inject
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

class IsUpcomingRidesInBannerEnabledUseCase @Inject constructor(
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {
    fun isEnabled(): Boolean = readFeatureToggleUseCase.read { it.upcomingRidesBannerEnabled }
}
