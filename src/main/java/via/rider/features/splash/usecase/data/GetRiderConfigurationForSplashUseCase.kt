package via.rider.features.splash.usecase.data

import javax.inject.Inject
import via.rider.features.common.usecase.GetRiderConfigurationUseCase
import via.rider.repository.LocalRiderConfigurationRepository

class GetRiderConfigurationForSplashUseCase @Inject constructor(
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val getRiderConfigurationUseCase: GetRiderConfigurationUseCase,
) {
    /**
     * A valid cached configuration is kept and refreshed in the background unless force is set;
     * otherwise the fetch is awaited and its failure is thrown.
     */
    suspend fun execute(force: Boolean = false) {
        if (!force && localRiderConfigurationRepository.isValid() && localRiderConfigurationRepository.getRiderConfiguration() != null) {
            getRiderConfigurationUseCase.executeAsync()
            return
        }
        getRiderConfigurationUseCase.fetchConfiguration(forceDownload = force).getOrThrow()
    }
}
