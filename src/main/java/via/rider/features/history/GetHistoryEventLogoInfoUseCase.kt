/*
 * Chooses the icon for a ride-history payment event, plus an optional remote image. A local
 * drawable is always picked from the event type and its post-ride, waived and failed flags, with a
 * null event getting the plain ride icon. When the event's details carry a proposal option id,
 * that option is looked up, and an external option's square icon URL is returned alongside the
 * drawable.
 */
package via.rider.features.history

import android.text.TextUtils
import androidx.annotation.DrawableRes
import hinwech.neumunster.R
import kotlinx.coroutines.runBlocking
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase
import via.rider.frontend.entity.history.PaymentEventType
import via.rider.features.history.list.domain.RideHistoryPaymentEntity

class GetHistoryEventLogoInfoUseCase(private val getProposalOptionUseCase: GetProposalOptionUseCase) {

    @DrawableRes
    private fun getEventIconResource(paymentEvent: RideHistoryPaymentEntity?): Int {
        if (paymentEvent == null)
            return R.drawable.ic_history_ride
        // Nullable flags count only when exactly true, so a null flag is treated as false.
        val isPostRide = paymentEvent.isPostRide == true
        val isWaived = paymentEvent.isWaived == true
        return when (paymentEvent.paymentEventType) {
            PaymentEventType.REFUND -> {
                R.drawable.ic_history_refund_credit
            }

            PaymentEventType.RIDE_CANCEL -> {
                if (isPostRide) {
                    R.drawable.ic_history_recharge
                } else {
                    R.drawable.ic_history_ride_cancelled
                }
            }

            PaymentEventType.RIDE_NO_SHOW -> {
                R.drawable.ic_history_no_show
            }

            PaymentEventType.RIDE_PASSENGER_COUNT_CHANGE -> {
                R.drawable.ic_history_plus_passengers
            }

            PaymentEventType.RIDE -> {
                if (isPostRide && isWaived) {
                    R.drawable.ic_history_waived_ride
                } else if (isPostRide && paymentEvent.isFailed == false) {
                    R.drawable.ic_history_recharge
                } else {
                    R.drawable.ic_history_ride
                }
            }

            else -> R.drawable.ic_history_ride
        }
    }

    fun getHistoryEventLogoInfo(paymentEvent: RideHistoryPaymentEntity?): ImageResult {
        val logoResource = getEventIconResource(paymentEvent)
        val proposalOptionId = paymentEvent?.rideHistoryDetails?.proposalOptionsId
        return if (TextUtils.isEmpty(proposalOptionId)) {
            ImageResult(null, logoResource)
        } else {
            // runBlocking makes this lookup synchronous, blocking the calling thread until the
            // proposal option is fetched.
            runBlocking {
                // The non-null assertion holds because isEmpty already rejected a null id.
                getProposalOptionUseCase.getProposalOption(proposalOptionId!!).let {
                    // Only proposal types equal to "external" get a URL; a missing option or any
                    // other type returns just the drawable.
                    if (it != null && it.proposalType == "external") {
                        ImageResult(
                            it.getSquareIconUrl(),
                            logoResource
                        )
                    } else {
                        ImageResult(null, logoResource)
                    }
                }
            }
        }
    }
}
