package via.rider.features.splash.usecase.data

import javax.inject.Inject
import via.rider.features.poi.GetPoiTypesUseCase

class GetPoiTypesForSplashUseCase @Inject constructor(
    private val getPoiTypesUseCase: GetPoiTypesUseCase,
) {
    /** Fetches the POI types once (a cached list is kept unless force is set); false when the fetch failed. */
    suspend fun execute(force: Boolean): Boolean =
        getPoiTypesUseCase.execute(retryForever = false, forceFreshData = force)
}
