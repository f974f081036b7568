/*
 * Decides which sub-service selection flow the rider sees and, as a side effect, writes any
 * automatic choice to SubServiceRepository. resolveFlowType first migrates a legacy selection and
 * reconciles the stored one. It then branches on whether the account has multiple active
 * sub-services, whether a selection exists, and where the user is. Without a selection it defers
 * to selectFromDeeplink, which uses the proposal deeplink and the injected SubServiceFinder.
 */
package via.rider.features.subservices.usecase

import javax.inject.Inject
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.splash.usecase.SubServiceFlowType
import via.rider.features.subservices.analytics.SubServiceAnalyticsEvent
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.rider.services.AccountSubServiceEntity
import via.rider.frontend.entity.rider.services.AccountSubServices
import via.rider.infra.logging.ViaLogger
import via.rider.model.ProposalDeeplink

class InitSubServiceFlowTypeUseCase @Inject constructor(
    private val subServiceRepository: SubServiceRepository,
    private val legacySubServiceUpgradeUseCase: LegacySubServiceUpgradeUseCase,
    private val analyticsTracker: AnalyticsTracker,
    private val checkUserSubServiceEligibilityUseCase: SubServiceFinder,
) {
    private val logger = ViaLogger.getLogger(InitSubServiceFlowTypeUseCase::class.java)

    /**
     * Returns manual selection when there is no deeplink. A deeplink without a sub-service id
     * auto-selects the first active entry, and one with an id auto-selects only if the finder
     * returns a match.
     */
    private fun selectFromDeeplink(
        proposalDeeplink: ProposalDeeplink?,
        activeSubService: List<AccountSubServiceEntity>,
    ): SubServiceFlowType {
        return if (proposalDeeplink == null) {
            SubServiceFlowType.SubserviceManualSelection
        } else {
            when (val destinationSubserviceId = proposalDeeplink.getSubServiceId()) {
                null -> {
                    logger.debug("Proposal deeplink detected, preselecting first active subservice")
                    // Only reached from resolveFlowType after hasMultipleActiveSubServices
                    // returned true; an entry with a null type is left unselected, but the result
                    // is still SubServiceAutoSelected.
                    val firstSubService = activeSubService.first()
                    firstSubService.type?.let { subServiceRepository.selectSubService(it) }
                    SubServiceFlowType.SubServiceAutoSelected
                }

                else -> {
                    checkUserSubServiceEligibilityUseCase
                        .findSubService(destinationSubserviceId)
                        ?.let {
                            logger.debug("User eligible for deeplink subservice: ${it.id}")
                            subServiceRepository.selectSubService(it.id)
                            SubServiceFlowType.SubServiceAutoSelected
                        } ?: run {
                        logger.debug("User not eligible for deeplink subservice: $destinationSubserviceId")
                        SubServiceFlowType.SubserviceManualSelection
                    }
                }
            }
        }
    }

    /**
     * Covers the non-multiple branch: exactly one entry is stored as the selection, while an empty
     * list leaves the repository untouched.
     */
    private fun autoSelectSingleSubService(activeSubService: List<AccountSubServiceEntity>) {
        if (activeSubService.size == 1) {
            activeSubService.first().type?.let { subServiceRepository.selectSubService(it) }
        }
    }

    fun resolveFlowType(
        subservicesInUserLocation: Set<String>,
        activeSubService: List<AccountSubServiceEntity>,
        userLocation: ViaLatLng?,
        proposalDeeplink: ProposalDeeplink?,
    ): SubServiceFlowType {
        logger.verbose("InitSubServiceFlowTypeUseCase invoked")

        // Runs before reconcileSelection so that a migrated legacy choice is part of the stored
        // selection that gets reconciled and read below.
        legacySubServiceUpgradeUseCase.upgradeLegacySubService()

        // Captured before the early return but only consulted when a selection still exists; true
        // makes the result SubServiceAutoSelected.
        val wasReset = subServiceRepository.reconcileSelection()

        if (!AccountSubServices.hasMultipleActiveSubServices(activeSubService)) {
            autoSelectSingleSubService(activeSubService)
            return SubServiceFlowType.None
        }

        val selectedSubservice = subServiceRepository.getSelectedSubServiceId()
        logger.verbose("Current selected subservice: $selectedSubservice")

        return if (selectedSubservice == null) {
            selectFromDeeplink(proposalDeeplink, activeSubService)
        } else when {
            wasReset -> SubServiceFlowType.SubServiceAutoSelected
            // The selection lies inside the current location's sub-services, so it is kept as is.
            subservicesInUserLocation.isNotEmpty() &&
                selectedSubservice in subservicesInUserLocation -> {
                SubServiceFlowType.SubServiceReady
            }

            // The location is known and has sub-services, but the selection is not among them. The
            // first id in the set's iteration order replaces it and an analytics event is tracked;
            // for example, selected "C" with set {"A","B"} becomes "A".
            subservicesInUserLocation.isNotEmpty() && userLocation != null -> {
                if (subservicesInUserLocation.isNotEmpty()) {
                    subServiceRepository.selectSubService(subservicesInUserLocation.first())
                    analyticsTracker.track(SubServiceAnalyticsEvent(userLocation, activeSubService))
                    SubServiceFlowType.SubServiceAutoSelected
                } else SubServiceFlowType.None
            }

            else -> SubServiceFlowType.SubServiceReady
        }
    }
}
