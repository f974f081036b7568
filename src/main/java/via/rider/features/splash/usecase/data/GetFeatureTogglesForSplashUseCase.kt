package via.rider.features.splash.usecase.data

import javax.inject.Inject
import via.rider.features.splash.usecase.GetAndCacheFeatureTogglesUseCase

class GetFeatureTogglesForSplashUseCase @Inject constructor(
    private val getAndCacheFeatureTogglesUseCase: GetAndCacheFeatureTogglesUseCase,
) {
    /** Fetches and caches the toggles; a failed fetch is thrown. */
    suspend fun execute() {
        getAndCacheFeatureTogglesUseCase.execute().getOrThrow()
    }
}
