package via.rider.features.force_update.use_case

import via.rider.features.force_update.model.RecommendedForceUpdate
import via.rider.features.force_update.repository.ForceUpdateLocalRepository

/** The rider chose "later": this recommended version is not offered again. */
class RecommendedForceUpdateLaterUseCase(
    private val forceUpdateLocalRepository: ForceUpdateLocalRepository,
    private val forceUpdateCheckUseCase: ForceUpdateCheckUseCase,
) {
    operator fun invoke(state: RecommendedForceUpdate) {
        forceUpdateLocalRepository.setShownRecommendedVersion(state.recommendedVersion)
        forceUpdateCheckUseCase.recheck()
    }
}
