package via.rider.features.payments.usecase

import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.GrowthBookFeatureToggles
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

/**
 * Use case for reading Google Pay toggle.
 *
 * Delegates reading of [GrowthBookFeatureToggles] to [ReadFeatureToggleUseCase].
 */
class GooglePayEnabledUseCase @Inject constructor(private val readFeatureToggleUseCase: ReadFeatureToggleUseCase) {

    private fun readGooglePayToggle(toggles: GrowthBookFeatureToggles) = toggles.isGooglePayEnabled

    /**
     * The toggle is picked by a function reference, so the reader decides which toggle set the
     * selector runs against.
     */
    fun isGooglePayEnabled(): Boolean = readFeatureToggleUseCase.read(::readGooglePayToggle)
}
