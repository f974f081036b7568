/*
 * Each invoke reads the isImLateEnabled feature toggle anew, and callers call the use case like a
 * function.
 */
package via.rider.features.im_late.use_case

import javax.inject.Inject
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

class IsImLateEnabledUseCase @Inject constructor(private val readFeatureToggleUseCase: ReadFeatureToggleUseCase) {
    operator fun invoke(): Boolean = readFeatureToggleUseCase.read { it.isImLateEnabled }
}
