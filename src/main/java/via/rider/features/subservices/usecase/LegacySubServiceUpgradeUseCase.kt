/*
 * Moves a selection held by LegacySubServiceSelectorRepository into SubServiceRepository once,
 * then clears the legacy record so later calls find nothing to move.
 */
package via.rider.features.subservices.usecase

import javax.inject.Inject
import via.rider.features.subservices.repository.LegacySubServiceSelectorRepository
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.infra.logging.ViaLogger

class LegacySubServiceUpgradeUseCase @Inject constructor(
    private val legacySubServiceSelectorRepository: LegacySubServiceSelectorRepository,
    private val subServiceRepository: SubServiceRepository,
) {

    private val logger = ViaLogger.getLogger(LegacySubServiceUpgradeUseCase::class.java)

    /**
     * Returns Unit when a legacy entry was found and cleared, and null when there was none. The
     * legacy entry is reset even if its type is null and nothing was selected.
     */
    fun upgradeLegacySubService(): Unit? {
        val legacySubService = legacySubServiceSelectorRepository.getLegacySubService()

        if (legacySubService != null) {
            logger.verbose("Found legacy subservice, upgrading to new subservice selector")

            legacySubService.type?.let {
                logger.verbose("Setting selected subservice to $it")
                subServiceRepository.selectSubService(it)
            }

            logger.verbose("Resetting legacy subservice")
            legacySubServiceSelectorRepository.resetLegacySubService()
            return Unit
        }
        return null
    }
}
