/*
 * Saves a banner state's sub-service id and rider constraint to the repository, but only when the
 * caller asks for it.
 */
package via.rider.features.ride_capping.usecase

import javax.inject.Inject
import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.ride_capping.model.RideCappingState
import via.rider.features.ride_capping.model.RideCappingStoreModel
import via.rider.features.ride_capping.repository.RideCappingRepository

/** Remembers the constraint of a banner the rider has seen; other states store nothing. */
class RideCappingModelStoreUseCase @Inject constructor(private val rideCappingRepository: RideCappingRepository) {
    fun store(state: RideCappingState, shouldStore: Boolean) {
        // Both conditions must hold. A false flag, or a non-banner state such as
        // RideCappingNoBanner, leaves the stored model as it is and never clears it.
        if (shouldStore && state is RideCappingBannerState) {
            rideCappingRepository.store(RideCappingStoreModel(state.subServiceId, state.riderConstraint))
        }
    }
}
