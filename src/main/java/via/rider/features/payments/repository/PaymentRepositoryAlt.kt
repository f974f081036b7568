package via.rider.features.payments.repository

import via.rider.frontend.entity.purchase.PaymentDetails
import via.rider.frontend.entity.purchase.PurchasePaymentDetails
import via.rider.frontend.response.WebVerificationResponse

/** The web payment side of the backend: the page that verifies or adds a payment for a stage. */
interface PaymentRepositoryAlt {
    suspend fun verifyPayment(
        stage: String,
        paymentDetails: PaymentDetails?,
        extraDetails: Map<String, String>?,
    ): WebVerificationResponse

    suspend fun getWebVerificationResponse(
        stage: String,
        paymentDetails: PurchasePaymentDetails?,
        extraDetails: Map<String, String>?,
    ): WebVerificationResponse = verifyPayment(stage, paymentDetails?.paymentDetails, extraDetails)
}
