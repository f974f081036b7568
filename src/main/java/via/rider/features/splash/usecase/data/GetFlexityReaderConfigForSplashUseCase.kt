package via.rider.features.splash.usecase.data

import javax.inject.Inject
import via.rider.features.flexity_reader.platform.RefreshFlexityReaderConfigWorker
import via.rider.features.flexity_reader.data.network.model.FlexityReaderConfig
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.force_update.use_case.ForceUpdateCheckUseCase

class GetFlexityReaderConfigForSplashUseCase @Inject constructor(
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
    private val forceUpdateCheckUseCase: ForceUpdateCheckUseCase,
) {
    /**
     * Fetches and stores the Flexity reader config, then checks force update against it, as the refresh worker does
     * (with null when the fetch failed), and schedules that worker's periodic refresh. A failure is returned, not thrown.
     */
    suspend fun execute(): Result<FlexityReaderConfig> =
        flexityReaderConfigRepository.invalidateFlexityConfig().also {
            forceUpdateCheckUseCase.checkForceUpdate(it.getOrNull())
            RefreshFlexityReaderConfigWorker.schedulePeriodicConfigRefresh(it.getOrNull()?.growthBookFeatureToggles?.isForceUpdateEnabled == true)
        }
}
