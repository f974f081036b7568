package via.rider.features.ride_capping.usecase.data_source

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.features.ride_capping.model.RideCappingBannerState

/** The ride cap banner on screen, or null while none is shown. */
@Singleton
class RideCappingBannerVisibleFlowDataSource @Inject constructor() {
    val bannerState = MutableStateFlow<RideCappingBannerState?>(null)
}
