/*
 * Produces a stream of ride-capping banner states for the selected sub-service. execute combines
 * account constraint reloads, the selected sub-service id and whether the active drawer route is
 * the home search screen. For each combination it picks the matching constraint through the reader
 * config's capping types. When one exists and the home search screen is showing,
 * resolveBannerModel compares it with the stored model to choose between a banner and
 * RideCappingNoBanner.
 */
package via.rider.features.ride_capping.usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.ride_capping.model.RideCappingIndicatorCircleState
import via.rider.features.ride_capping.model.RideCappingNoBanner
import via.rider.features.ride_capping.model.RideCappingState
import via.rider.features.ride_capping.model.RideCappingStoreModel
import via.rider.features.ride_capping.repository.RideCappingRepository
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.rider.RiderConstraint

class RideCappingBannerStateProviderUseCase @Inject constructor(
    private val rideCappingReloadAccountListenerUseCase: RideCappingReloadAccountListenerUseCase,
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
    private val rideCappingServiceConstraintUseCase: RideCappingServiceConstraintUseCase,
    private val subServiceRepository: SubServiceRepository,
    private val rideCappingRepository: RideCappingRepository,
    private val drawerRouter: DrawerRouter
) {

    /**
     * Chooses between the freshly built banner and RideCappingNoBanner by comparing the new
     * constraint with the stored one; any change to the constraint's window or limit, or a usage
     * reset, always shows the banner.
     */
    private fun resolveBannerModel(
        oldRideCappingStoreModel: RideCappingStoreModel?,
        newConstraint: RiderConstraint,
        selectedSubServiceId: String
    ): RideCappingState {
        val oldConstraint = oldRideCappingStoreModel?.constraint

        val newCappingBannerModel = RideCappingBannerState(newConstraint, selectedSubServiceId)
        val newStatus = newCappingBannerModel.indicatorState

        // Null when nothing is stored, so the status comparisons below are false and cannot hide
        // the banner.
        val oldStatus = oldConstraint?.let { with(RideCappingBannerState) { it.stateFor() } }

        // Missing usage or limit counts as zero.
        val newRideCount = newConstraint.usage ?: 0
        val newLimitCount = newConstraint.limit ?: 0

        // Nothing to compare against: always show the new banner
        if(newRideCount == 0 && oldConstraint == null) return newCappingBannerModel

        val hasConstraintChanged = hasConstraintChanged(oldConstraint, newConstraint)
        // True when the status stays GOOD or stays WARNING across the old and new constraints.
        val isRemainingInKnownStatus = (newStatus == RideCappingIndicatorCircleState.GOOD || newStatus == RideCappingIndicatorCircleState.WARNING) && oldStatus == newStatus

        // True when usage is unchanged and both old and new are ERROR; for example old usage 3 and
        // new usage 3, both ERROR, with the same start, end and limit, hides the banner.
        val isLastRide = oldConstraint?.usage?.let { oldUsage -> newRideCount == oldUsage } == true &&
                newStatus == RideCappingIndicatorCircleState.ERROR &&
                oldStatus == newStatus

        // A zero limit also hides the banner, but a changed constraint overrides every hiding
        // reason.
        val shouldHideBanner = (newLimitCount == 0 || isRemainingInKnownStatus || isLastRide) && !hasConstraintChanged

        return if (shouldHideBanner) {
            RideCappingNoBanner
        } else {
            newCappingBannerModel
        }
    }

    private fun hasConstraintChanged(oldConstraint: RiderConstraint?, newConstraint: RiderConstraint): Boolean {
        // A missing old constraint compares as null fields and zero usage. Usage dropping counts
        // as a change (for example 5 to 0), while usage rising does not, so ordinary ride
        // consumption alone does not trigger this.
        return oldConstraint?.start != newConstraint.start ||
                oldConstraint?.end != newConstraint.end ||
                (oldConstraint?.usage ?: 0) > (newConstraint.usage ?: 0) ||
                oldConstraint?.limit != newConstraint.limit

    }

    fun execute(): Flow<RideCappingState> {
        // mapLatest drops an unfinished mapping when a newer route arrives.
        val drawerIsHomeSearchDrawerScreenFlow = drawerRouter.getActiveDrawerRouteFlow().mapLatest { drawerRoute ->
            RoutesUtil.isHomeSearchDrawerScreen(drawerRoute)
        }

        // Re-evaluates whenever any of the three inputs emits; distinctUntilChanged on the
        // constraint and drawer streams skips repeated values.
        return combine(
            rideCappingReloadAccountListenerUseCase.execute().distinctUntilChanged(),
            subServiceRepository.selectedSubServiceIdFlow,
            drawerIsHomeSearchDrawerScreenFlow.distinctUntilChanged(),
            ::Triple
        ).map { (riderConstraints, selectedSubServiceId, isHomeSearchDrawerScreen) ->
            val cappingTypes = flexityReaderConfigRepository.getConfig()?.flexityReaderSettings?.cappingTypes
            val constraint = rideCappingServiceConstraintUseCase.execute(
                // Without a selected sub-service there is no quota to show.
                subServiceId = selectedSubServiceId ?: return@map RideCappingNoBanner,
                riderConstraints = riderConstraints,
                filteredCappingTypes = cappingTypes
            )
            // No banner without a matching constraint or when the home search screen is not
            // active.
            if (constraint == null || !isHomeSearchDrawerScreen) {
                RideCappingNoBanner
            } else {
                // Reads only the current stored model, suspending until the store emits once.
                resolveBannerModel(
                    oldRideCappingStoreModel = rideCappingRepository.rideCappingStoreModelFlow.first(),
                    newConstraint = constraint,
                    selectedSubServiceId = selectedSubServiceId
                )
            }
        }
    }

}
