/*
 * Defines the operations a payment provider client offers, with default bodies so a provider
 * overrides only what it supports. The default nonce and card-encryption operations throw
 * PaymentMethodNotSupportedException, while the query methods default to false, null or email-only
 * client data. getVerifiedNonce chains them: it calls requestNonce when the method needs a nonce,
 * then passes that nonce through verifyWith3ds if this client also implements PaymentErrorReporter
 * and its isNonceRequired returns true. The default bodies share one companion logger.
 */
package via.rider.features.payments.providers

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.fasterxml.jackson.core.JsonProcessingException
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.payments.models.GooglePayUnavailableReason
import via.rider.frontend.entity.creditcard.EncryptedCardDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderClientData
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.PaymentMethodNotSupportedException
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.SepaPaymentMethod
import via.rider.model.payments.ThreeDsAnalyticsLogger

/**
 * PaymentClient: provider-facing abstraction for payment operations.
 *
 * Operations that a provider does not support throw [PaymentMethodNotSupportedException]
 * by default.
 */
interface PaymentClient {

    /** Payment provider this client belongs to */
    fun getProviderType(): PaymentProviderType

    /**
     * Has no default, so every provider must decide whether it can serve the method type for this
     * activity.
     */
    suspend fun isAvailableFor(
        activity: FragmentActivity,
        paymentMethodType: PaymentMethodType?,
        paymentMethodInfo: PaymentMethodInfo
    ): Boolean

    fun getPaymentFlowType(paymentMethodType: PaymentMethodType?): PaymentFlowType

    /**
     * The annotation declares JsonProcessingException to Java callers. The default body only logs
     * a warning and then throws, so a provider offering SEPA must override it.
     */
    @Throws(JsonProcessingException::class)
    suspend fun getSepaPaymentNonce(
        paymentMethodInfo: PaymentMethodInfo,
        paymentMethodType: PaymentMethodType,
        creditCard: CreditCard?,
        activity: FragmentActivity,
        paymentClientDataResult: PaymentClientDataResult?,
        sepaPaymentMethod: SepaPaymentMethod?
    ): String? {
        logger.warning(
            "getPaymentNonce, payment method ${paymentMethodType.getPaymentMethodName()}," +
                    " is not supported nonce or not implemented"
        )
        throw PaymentMethodNotSupportedException()
    }

    suspend fun encryptCreditCard(
        activity: FragmentActivity?,
        creditCard: CreditCard?,
        clientDataResult: PaymentClientDataResult?
    ): EncryptedCardDetails? = throw PaymentMethodNotSupportedException()

    /**
     * getVerifiedNonce calls this. If a provider keeps the default, getVerifiedNonce throws
     * whenever the method type needs a nonce and a provider type is given.
     */
    suspend fun requestNonce(
        activity: FragmentActivity,
        paymentRequest: PaymentRequest,
        paymentMethodType: PaymentMethodType?,
        clientDataResult: PaymentClientDataResult
    ): String? = throw PaymentMethodNotSupportedException()

    suspend fun getVerifiedNonce(
        activity: FragmentActivity,
        paymentClients: PaymentClientsContainer,
        paymentRequest: PaymentRequest,
        paymentMethodType: PaymentMethodType,
        paymentAction: PaymentAction,
        paymentClientDataResult: PaymentClientDataResult,
        purchaseId: String?,
        paymentProviderType: PaymentProviderType?
    ): NonceDetails {
        logger.debug("Creating payment session for paymentMethodType: ${paymentMethodType}")
        // Both conditions must hold to contact the provider. A method type without
        // isNoncePaymentRequired, or a null paymentProviderType, gives a null nonce here.
        val nonce: String? = if (
            paymentMethodType.isNoncePaymentRequired &&
            paymentProviderType != null) {
            requestNonce(
                activity,
                paymentRequest,
                paymentMethodType,
                paymentClientDataResult
            )
        } else {
            null
        }
        // Clients that can verify with 3DS replace the nonce by the verified one
        if (this is PaymentErrorReporter && isNonceRequired(paymentMethodType)) {
            logger.debug("Verifying with 3ds for paymentMethodType: ${paymentMethodType}")
            // If the nonce above is null, the nonce already held in paymentClientDataResult is
            // used instead. If that is also null, the !! throws NullPointerException.
            val verifiedNonce = this.verifyWith3ds(
                activity,
                nonce ?: paymentClientDataResult.nonce!!,
                paymentClientDataResult,
                paymentAction,
                purchaseId,
                paymentMethodType
            )
            return NonceDetails(verifiedNonce, paymentMethodType)
        }
        // When no 3DS step runs, the nonce from above is returned unchanged, even when it is null.
        return NonceDetails(nonce, paymentMethodType)
    }

    /**
     * The default of false keeps getVerifiedNonce off the 3DS branch, even for clients that
     * implement PaymentErrorReporter.
     */
    suspend fun isNonceRequired(paymentMethodType: PaymentMethodType): Boolean = false

    suspend fun fetchNonce(paymentMethodType: PaymentMethodType, context: Context): String? = null

    /**
     * The default client data carries only the email, with its other two fields null.
     */
    fun createClientData(email: String?): PaymentProviderClientData {
        return PaymentProviderClientData(email, null, null)
    }

    /**
     * Null means this provider reports no reason.
     */
    fun getGooglePayUnavailableReason(): GooglePayUnavailableReason? = null

    /**
     * Builds a new ThreeDsAnalyticsLogger on each call. A null paymentMethodType gives the last
     * setter an empty string.
     */
    fun createThreeDsAnalyticsLogger(
        paymentAction: PaymentAction,
        purchaseId: String?,
        paymentProviderType: PaymentProviderType,
        paymentMethodType: PaymentMethodType?
    ) = ThreeDsAnalyticsLogger().apply {
        setAction(paymentAction)
        setProvider(paymentProviderType)
        setPaymentMethod(purchaseId)
        setAmount(paymentMethodType?.name.orEmpty())
    }

    companion object {
        /**
         * All default bodies log through this one logger, tagged with PaymentClient rather than
         * with the implementing class.
         */
        val logger: ViaLogger = ViaLogger.getLogger(PaymentClient::class.java)
    }
}
