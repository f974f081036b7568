package via.rider.features.payments.providers

import androidx.fragment.app.FragmentActivity
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.infra.logging.ViaLogger

/** A payment client that can verify a nonce with a 3DS challenge and returns the verified nonce. */
interface PaymentErrorReporter {
    suspend fun verifyWith3ds(
        activity: FragmentActivity,
        nonce: String,
        paymentClientDataResult: PaymentClientDataResult,
        paymentAction: PaymentAction,
        purchaseId: String?,
        paymentMethodType: PaymentMethodType?
    ): String

    /** Logs a failure met while verifying or fetching a nonce, under the reporting client. */
    fun reportError(error: Throwable?, providerType: PaymentProviderType, paymentAction: PaymentAction) {
        ViaLogger.getLogger(javaClass).warning("payment error: provider $providerType, action $paymentAction", error)
    }
}
