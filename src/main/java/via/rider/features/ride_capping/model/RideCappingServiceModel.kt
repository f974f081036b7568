/*
 * Wraps a sub-service with its end date and ride count. It is complete only when both are known,
 * and it picks a lock icon at zero rides and a report icon at one or two.
 */
package via.rider.features.ride_capping.model

import hinwech.neumunster.R
import via.rider.frontend.entity.rider.services.FlexitySubServiceEntity

data class RideCappingServiceModel(
    val subServiceEntity: FlexitySubServiceEntity,
    val parsedEndDate: String?,
    val remainingRides: Int?
) {
    val isComplete = parsedEndDate != null && remainingRides != null
    val iconResId = when {
        remainingRides == 0 -> R.drawable.ic_lock
        remainingRides != null && remainingRides <= 2 -> R.drawable.ic_report
        else -> null
    }
}
