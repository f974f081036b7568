package via.rider.features.ride_capping.usecase.data_source

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.account.data_manager.AccountManager
import via.rider.features.ride_capping.model.RideCappingBannerState

/** The ride cap banner on screen, or null while none is shown. */
@Singleton
class RideCappingBannerVisibleFlowDataSource @Inject constructor() {
    val bannerState = MutableStateFlow<RideCappingBannerState?>(null)

    /**
     * Reloads the rider's account. The banner follows the account's ride constraints, so a saved
     * reload (for example after a booking used up a ride) updates it.
     */
    suspend fun refresh() {
        AccountManager.getInstance().getNetwork(shouldSave = true)
    }
}
