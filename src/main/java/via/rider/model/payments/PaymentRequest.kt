package via.rider.model.payments

/** An amount to collect through a payment provider, in minor units of [currency]. */
data class PaymentRequest(
    val priceInCents: Int,
    val currency: String?,
    val isRecurring: Boolean,
    val isFinalPrice: Boolean,
)
