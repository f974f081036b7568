package via.rider.features.history.list.adapter

import androidx.core.graphics.Insets
import via.rider.features.history.list.domain.RideHistoryPaymentEntity

interface HistoryItemListener {
    fun applyWindowInsets(windowInsets: Insets)

    fun onPaymentEventClicked(paymentEvent: RideHistoryPaymentEntity?)
}
