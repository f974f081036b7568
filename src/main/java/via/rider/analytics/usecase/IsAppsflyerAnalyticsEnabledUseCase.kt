package via.rider.analytics.usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import via.rider.repository.RiderConsentStatusRepository

/**
 * Use case to check if AppsFlyer analytics tracking is enabled.
 * This requires both:
 * 1. Analytics tracking consent is enabled
 * 2. AppsFlyer feature toggle is enabled
 */
class IsAppsflyerAnalyticsEnabledUseCase @Inject constructor(
    private val isAppsflyerEnabledUseCase: AppsflyerFeatureToggle,
    private val riderConsentStatusRepository: RiderConsentStatusRepository,
) {
    /**
     * Returns flow of boolean indicating if AppsFlyer analytics tracking is enabled.
     * AppsFlyer is only enabled when both consent AND feature toggle are enabled.
     *
     * @return Flow<Boolean> emitting true when both conditions are met, false otherwise
     */
    operator fun invoke(): Flow<Boolean> {
        // Consent drives emissions: the toggle is read only when consent emits, so a toggle change
        // alone emits nothing. Repeated equal results, such as consent changes while the toggle is
        // off, emit once.
        return riderConsentStatusRepository.analyticsTrackingEnabledFlow
            .map { isConsentEnabled ->
                isConsentEnabled && isAppsflyerEnabledUseCase.isEnabled()
            }
            .distinctUntilChanged()
    }
}
