package via.rider.features.subservices.usecase

import javax.inject.Inject
import via.rider.features.subservices.models.SubServiceModel
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.infra.logging.ViaLogger

/**
 * Utility class for finding sub-services by ID or title
 * and logging sub-service availability.
 */
class SubServiceFinder @Inject constructor(private val subServiceRepository: SubServiceRepository) {
    private val logger: ViaLogger = ViaLogger.getLogger(SubServiceFinder::class.java)

    /**
     * Finds an available sub-service by ID or title (case-insensitive).
     * Logs the result of the search.
     *
     * @param subserviceId Sub-service ID or title
     * @return Found [SubServiceModel] or null
     */
    fun findSubService(subserviceId: String): SubServiceModel? {
        val accountSubServices = subServiceRepository.getAccountSubServiceModels()
        // Both a null and an empty list return null without searching.
        if (accountSubServices.isNullOrEmpty()) {
            logger.debug("No available subservices found, user is not eligible for subservice: $subserviceId")
            return null
        }

        // A query matches on either id or title, so the first model in repository order wins. For
        // example, if one model's title equals another's id, the earlier model is returned.
        // lowercase() uses the invariant locale.
        val subService = accountSubServices.firstOrNull {
            it.id.lowercase() == subserviceId.lowercase() ||
                it.title.lowercase() == subserviceId.lowercase()
        }

        if (subService != null) {
            logger.debug("User is eligible for subservice '$subserviceId', found matching model with id: ${subService.id}")
        } else {
            logger.debug("User is not eligible for subservice '$subserviceId', no matching model found")
        }

        return subService
    }
}
