package via.rider.features.history.list.domain

import kotlinx.coroutines.flow.Flow

/** Pages of the rider's payment history and the details of one ride in it. */
interface RideHistoryDataSource {
    fun fetchRideHistoryEventList(currentTs: Double, numberOfElements: Int): Flow<PaymentEventsWithTimestamp>

    suspend fun fetchRideHistoryDetailsForPaymentEvent(paymentEvent: RideHistoryPaymentEntity): RidePaymentWithDetails
}
