/*
 * Immutable value that bundles one multileg proposal's details, timer state, price and pickup
 * configuration, so readers must handle each nullable field being absent.
 */
package via.rider.activities.multileg

import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.ride.recurring.RecurringType

data class MultiLegData(
    val proposalUUID: String?,
    val passengersCount: Int?,
    val interModalData: InterModalData?,
    val proposalType: String?,
    val proposalId: Long?,
    val proposalPosition: Int?,
    val tripPositionViaExcluded: Int?,
    val timerDuration: Double?,
    val timerRemainsSeconds: Long?,
    val requestId: String?,
    val source: String?,
    val canShowRoute: Boolean?,
    val recurringRideType: RecurringType?,
    val proposalPrice: String?,
    val pickupTimeConfig: PickupTimeConfig?,
    val liveTripIds: Map<String, Boolean>
)
