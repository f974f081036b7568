/*
 * Bundles payment events with the timestamp of the last event, held as a Double.
 */
package via.rider.features.history.list.domain

data class PaymentEventsWithTimestamp(
    val paymentEvents: List<RideHistoryPaymentEntity>,
    val lastEventTs: Double
) {
    override fun toString(): String =
        "RideHistoryEntity(paymentEvents=$paymentEvents, lastEventTs=$lastEventTs)"
}
