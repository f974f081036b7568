/*
 * Models the ride history list as one of three states; each carries the aggregated items and a
 * timestamp, so consumers can read both without knowing which state they hold.
 */
package via.rider.features.history.list.presentation

import via.rider.features.history.list.domain.RideHistoryPaymentEntity
import via.rider.features.history.list.domain.RidePaymentWithDetails

sealed class RideHistoryListState {
    abstract val aggregatedItems: List<RideHistoryPaymentEntity>
    abstract val currentTs: Double

    /**
     * Only the ready state is a data class, giving it value equality and copy; it also holds
     * newItems and optional payment details, null by default.
     */
    data class RideHistoryListStateReady(
        override val aggregatedItems: List<RideHistoryPaymentEntity>,
        override val currentTs: Double,
        val newItems: List<RideHistoryPaymentEntity>,
        val rideHistoryDetailsEntity: RidePaymentWithDetails? = null
    ) : RideHistoryListState()

    class RideHistoryListStateLoaded(
        override val aggregatedItems: List<RideHistoryPaymentEntity>,
        override val currentTs: Double,
    ) : RideHistoryListState()

    class RideHistoryListStateError(
        override val aggregatedItems: List<RideHistoryPaymentEntity>,
        override val currentTs: Double,
        val errorMessage: String,
        val isConnected: Boolean,
    ) : RideHistoryListState()
}
