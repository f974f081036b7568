/*
 * Reports the JWT feature toggle by handing ReadFeatureToggleUseCase a selector for the
 * isJwtEnabled field. The result is whatever that reader returns for it.
 */
package via.rider.features.authentication.jwt.domain

import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.GrowthBookFeatureToggles
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

class IsJwtFeatureEnabledUseCase @Inject constructor(
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {
    private fun readJwtToggle(toggles: GrowthBookFeatureToggles) = toggles.isJwtEnabled

    fun isEnabled(): Boolean = readFeatureToggleUseCase.read(::readJwtToggle)
}
