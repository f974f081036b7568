/*
 * Turns a callback-based web verification request into a suspending call. verifyPayment builds the
 * request from the client details, the current city id, the app locale, and the caller's stage and
 * details. It sends the request and suspends until one of the two listeners resumes the shared
 * continuation with the response or with the API error.
 */
package via.rider.features.payments.repository

import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.ViaRiderApplication
import via.rider.features.city.CityManager
import via.rider.frontend.entity.purchase.PaymentDetails
import via.rider.frontend.request.WebVerificationDetailsRequest
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.utils.LocaleUtils
import via.rider.util.ClientUtil

class PaymentRepository2 constructor(
    private val clientUtil: ClientUtil,
    private val cityManager: CityManager,
) : PaymentRepositoryAlt {

    /**
     * No cancellation handler is registered, so cancelling the caller does not withdraw the
     * request that was already sent.
     */
    override suspend fun verifyPayment(
        stage: String,
        paymentDetails: PaymentDetails?,
        extraDetails: Map<String, String>?,
    ): WebVerificationResponse = suspendCancellableCoroutine { continuation ->
        val locale = LocaleUtils.getLocale(ViaRiderApplication.getInstance2().applicationContext)
        WebVerificationDetailsRequest(
            clientUtil.clientDetails,
            null,
            cityManager.currentCityId,
            stage,
            extraDetails,
            locale,
            paymentDetails,
            WebVerificationErrorListener(continuation),
            WebVerificationSuccessListener(continuation),
        ).send()
    }
}
