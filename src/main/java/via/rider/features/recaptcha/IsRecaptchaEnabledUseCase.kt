package via.rider.features.recaptcha

import javax.inject.Inject
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

/** Whether requests of secured actions carry a recaptcha token (GrowthBook toggle, off while unknown). */
class IsRecaptchaEnabledUseCase @Inject constructor(
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {
    fun isEnabled(): Boolean = readFeatureToggleUseCase.read { it.isRecaptchaEnabled }

    operator fun invoke(): Boolean = isEnabled()
}
