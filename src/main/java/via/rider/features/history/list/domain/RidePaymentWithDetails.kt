/*
 * Pairs one payment event with ride details that cannot be null here, unlike the event's own
 * nullable rideHistoryDetails.
 */
package via.rider.features.history.list.domain

import via.rider.frontend.entity.history.RideHistoryDetails

data class RidePaymentWithDetails(
    val paymentEvent: RideHistoryPaymentEntity,
    val rideHistoryDetails: RideHistoryDetails
) {
    override fun toString(): String =
        "RideHistoryDetailsEntity(paymentEvent=$paymentEvent, rideHistoryDetails=$rideHistoryDetails)"
}
