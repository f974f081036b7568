/*
 * Reports the multi-leg intermodal toggle by handing the injected reader a lambda that selects
 * isMultiLegsIntermodalEnabled.
 */
package via.rider.features.timeslots.usecase

import javax.inject.Inject
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

class MultiLegsIntermodalEnabledUseCase @Inject constructor(
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {

    fun isMultiLegsIntermodalEnabled(): Boolean {
        return readFeatureToggleUseCase { isMultiLegsIntermodalEnabled }
    }
}
