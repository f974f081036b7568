package via.rider.features.payments.providers

import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.infra.logging.ViaLogger

/** Logs a failure of a provider's SDK under the client that met it. */
object PaymentErrorLogger {
    @JvmStatic
    fun logError(client: PaymentClient, error: Throwable?, providerType: PaymentProviderType, paymentAction: PaymentAction) {
        ViaLogger.getLogger(client.javaClass).warning("payment error: provider $providerType, action $paymentAction", error)
    }
}
