package via.rider.features.ride_capping.usecase

import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.RideCappingType
import via.rider.frontend.entity.rider.RiderConstraint

/**
 * Use case that maps a sub-service ID to its corresponding RiderConstraint.
 * Returns the first constraint for which an active capping type exists where:
 *   - cappingType.isActive == true
 *   - cappingType.id == constraint.id
 *   - cappingType.subServiceId == subServiceId
 */
class RideCappingServiceConstraintUseCase @Inject constructor() {
    /**
     * Returns null when constraints are null or no capping types are given. When several
     * constraints match, the earliest in the list wins. A null isActive counts as inactive.
     */
    fun execute(
        subServiceId: String,
        riderConstraints: List<RiderConstraint>?,
        filteredCappingTypes: List<RideCappingType>?
    ): RiderConstraint? {
        val constraintsList = riderConstraints ?: return null

        if (filteredCappingTypes.isNullOrEmpty()) {
            return null
        }

        // Find the first constraint that has an active capping type for this sub-service
        return constraintsList.firstOrNull { constraint ->
            filteredCappingTypes.any { cappingType ->
                cappingType.isActive == true &&
                        cappingType.id == constraint.id &&
                        cappingType.subServiceId == subServiceId
            }
        }
    }
}
