/*
 * Holds one ride-history payment event, with each amount kept both as a number and as a string,
 * card and payment method data, and optional ride, referral and sub-service details.
 */
package via.rider.features.history.list.domain

import java.io.Serializable
import via.rider.features.subservices.models.SubServiceModel
import via.rider.frontend.entity.history.PaymentEventType
import via.rider.frontend.entity.history.ReferralDetails
import via.rider.frontend.entity.history.RideHistoryDetails
import via.rider.frontend.entity.payment.PaymentMethodType

/**
 * Only paymentEventType is non-null; every other field may be null. It implements
 * java.io.Serializable, so every field type must also be serializable for instances to serialize.
 */
data class RideHistoryPaymentEntity(
    val eventTs: Double?,
    val creditBalance: String?,
    val isPostRide: Boolean?,
    val isWaived: Boolean?,
    val isFailed: Boolean?,
    val paymentEventType: PaymentEventType,
    val rideHistoryDetails: RideHistoryDetails?,
    val referralDetails: ReferralDetails?,
    val eventDescription: String?,
    val cardFourDigits: String?,
    val amount: Double?,
    val amountStr: String?,
    val directAmount: Double?,
    val directAmountStr: String?,
    val paymentMethodName: String?,
    val paymentMethodType: PaymentMethodType?,
    val creditAmount: Double?,
    val creditAmountStr: String?,
    val subService: SubServiceModel?
) : Serializable
