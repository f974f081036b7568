/*
 * Adapts Braintree's callback-based SDK into suspend functions that produce payment nonces for
 * PayPal, credit card and NRCC flows, plus an optional 3D Secure step. One BraintreeClient is
 * built at construction and shared by the 3DS, PayPal, card and local-payment clients. Each nonce
 * method wraps an SDK call in a coroutine and hands the continuation to a callback object,
 * registering listeners before the SDK call that reports to them. PayPal and card nonces come from
 * getSepaPaymentNonce, NRCC from requestNonce, and verifyWith3ds runs a nonce through 3DS only
 * when the amount is positive.
 */
package via.rider.features.payments.providers

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.Card
import com.braintreepayments.api.CardClient
import com.braintreepayments.api.ClientTokenProvider
import com.braintreepayments.api.LocalPaymentClient
import com.braintreepayments.api.LocalPaymentRequest
import com.braintreepayments.api.LocalPaymentResult
import com.braintreepayments.api.LocalPaymentStartCallback
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalRequest
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.ThreeDSecureClient
import com.braintreepayments.api.UserCanceledException
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.components.payment.creditcard.CreditCard
import via.rider.features.payments.errors.PaymentCancelFlowException
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.PaymentMethodNotSupportedException
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.SepaPaymentMethod
import via.rider.model.payments.TechnicalIssueException
import via.rider.model.payments.ThreeDsAnalyticsLogger
import via.rider.util.ProfileUtils

/**
 * Braintree implementation of [PaymentClient] interface.
 *
 * This class serves as an adapter between the Braintree SDK's
 * callback-based APIs and the unified [PaymentClient] contract.
 *
 * Creating an instance initializes all required
 * Braintree clients (3DS, PayPal, Card, Local Payment).
 */
class BraintreePaymentClient(
    activity: FragmentActivity,
    clientTokenProvider: ClientTokenProvider,
    suffix: BraintreeRedirectSuffix?
) : PaymentErrorReporter, PaymentClient {

    /**
     * Falls back to the two-argument constructor when suffix is null or getRedirectSuffixUrl
     * yields null. The clients below read this property during construction, so it must stay
     * declared above them.
     */
    private val braintreeClient: BraintreeClient =
        suffix?.let { BraintreeUtils.getRedirectSuffixUrl(activity, it) }
            ?.let { BraintreeClient(activity, clientTokenProvider, it) }
            ?: BraintreeClient(activity, clientTokenProvider)

    internal val threeDSecureClient: ThreeDSecureClient = ThreeDSecureClient(activity, braintreeClient)
    private val payPalClient: PayPalClient = PayPalClient(activity, braintreeClient)
    private val cardClient: CardClient = CardClient(braintreeClient)
    private val localPaymentClient: LocalPaymentClient = LocalPaymentClient(activity, braintreeClient)

    override fun getProviderType(): PaymentProviderType = PaymentProviderType.BRAINTREE

    override suspend fun isAvailableFor(
        activity: FragmentActivity,
        paymentMethodType: PaymentMethodType?,
        paymentMethodInfo: PaymentMethodInfo,
    ): Boolean {
        // PAYPAL and CREDIT_CARD can always be added. NRCC is allowed only while the profile holds
        // no NRCC method, so a second one is refused. A null or any other type gives false.
        val canAddPayment: Boolean = when (paymentMethodType) {
            PaymentMethodType.PAYPAL -> true
            PaymentMethodType.CREDIT_CARD -> true
            PaymentMethodType.NRCC -> {
                val paymentMethodExists = ProfileUtils.hasPaymentMethodOfType(paymentMethodType)
                !paymentMethodExists
            }
            else -> false
        }
        logger.debug("canAddPaymentMethod for $paymentMethodType is $canAddPayment")
        return canAddPayment
    }

    /**
     * NRCC, null and all other types get NONE even though requestNonce handles NRCC.
     */
    override fun getPaymentFlowType(paymentMethodType: PaymentMethodType?): PaymentFlowType =
        if (paymentMethodType in setOf(PaymentMethodType.PAYPAL, PaymentMethodType.CREDIT_CARD)) {
            PaymentFlowType.NONCE
        } else {
            PaymentFlowType.NONE
        }

    /**
     * Returns a local-payment nonce, or the server-supplied nonce when there is nothing to charge.
     */
    private suspend fun getDebitCardNonce(activity: FragmentActivity, paymentClientDataResult: PaymentClientDataResult): String {
        val amount = paymentClientDataResult.amount
        // The amount string is parsed as a double: "0" or "-1.5" returns the existing nonce (or ""
        // if absent) without calling Braintree, while "4.20" continues to the SDK request.
        if (amount!!.toDouble() <= 0) {
            logger.info("getDebitCardNonce: amount is ${paymentClientDataResult.amount} skipping LocalPaymentRequest")
            return paymentClientDataResult.nonce.orEmpty()
        }

        logger.debug("getDebitCardNonce start")

        // A missing currency or payment type fails with TechnicalIssueException before any SDK
        // call is made.
        return suspendCancellableCoroutine { cont ->
            if (TextUtils.isEmpty(paymentClientDataResult.amount) ||
                TextUtils.isEmpty(paymentClientDataResult.currencyName) ||
                TextUtils.isEmpty(paymentClientDataResult.paymentType)
            ) {
                cont.resumeWithException(TechnicalIssueException())
                return@suspendCancellableCoroutine
            }
            logger.debug("getDebitCardNonce, request payment with Braintree")

            val request = LocalPaymentRequest().apply {
                setPaymentType(paymentClientDataResult.paymentType)
                setAmount(paymentClientDataResult.amount)
                setCurrencyCode(paymentClientDataResult.currencyName)
            }

            // The final result of approvePayment arrives through this listener rather than the
            // start callback, so the listener must be in place before startPayment.
            localPaymentClient.setListener(ContinuationCallback(cont))

            // The start callback only decides whether to move on to approval; without a result it
            // resumes with the SDK error or a generic exception.
            localPaymentClient.startPayment(request, object : LocalPaymentStartCallback {
                override fun onResult(
                    request: LocalPaymentResult?,
                    error: Exception?,
                ) {
                    logger.debug("getDebitCardNonce approvePayment start")
                    if (request != null) {
                        localPaymentClient.approvePayment(activity, request)
                    } else {
                        cont.resumeWithException(error ?: Exception("localPaymentResult is null"))
                    }
                }
            })
        }
    }

    /**
     * Requests a PayPal vault (billing agreement) tokenization; the nonce reaches the coroutine
     * through the listener registered before the call.
     */
    private suspend fun getPaypalNonce(activity: FragmentActivity): String =
        suspendCancellableCoroutine { cont ->
            val request: PayPalRequest = PayPalVaultRequest().apply {
                // Credit offers are turned off and the agreement description is left empty.
                setShouldOfferCredit(false)
                setBillingAgreementDescription("")
            }
            // Registered before tokenizePayPalAccount so that the outcome has a receiver when it
            // is delivered.
            payPalClient.setListener(ContinuationCallback(cont))
            logger.debug("getPaypalNonce, request billing agreement with Braintree")

            payPalClient.tokenizePayPalAccount(activity, request)
        }

    /**
     * Uses suspendCoroutine, so cancelling the caller does not abort a verification in progress.
     * The same continuation goes to both the listener and the per-request result callback, and a
     * continuation can be resumed only once.
     */
    private suspend fun get3dSecureNonce(
        activity: FragmentActivity,
        paymentNonce: String,
        paymentAction: PaymentAction,
        amount: String,
        analyticsLogger: ThreeDsAnalyticsLogger,
    ): String =
        suspendCoroutine { cont ->
            val request = BraintreeUtils.createThreeDsRequest(paymentNonce, amount)
            // The request built above combines the card nonce with the amount to be verified.
            logger.debug("get3dSecureNonce, request billing agreement with Braintree")

            threeDSecureClient.setListener(ThreeDsCallback(cont, this, paymentAction))

            threeDSecureClient.performVerification(activity, request, ThreeDsResultCallback(analyticsLogger, this, activity, request, paymentAction, cont))
        }

    private suspend fun getCreditCardNonce(creditCard: CreditCard): String =
        suspendCancellableCoroutine { cont ->
            logger.debug("getCreditCardNonce, tokenize credit card with Braintree")

            // Month and year come from cardExpiryDate; the security code and zip code are passed
            // as strings.
            val card = Card().apply {
                setNumber(creditCard.number)
                setExpirationMonth(creditCard.cardExpiryDate.month)
                setExpirationYear(creditCard.cardExpiryDate.year)
                setCvv(creditCard.securityCode.toString())
                setPostalCode(creditCard.zipCode.toString())
            }

            // Card tokenization takes its callback directly, so no listener is set here.
            cardClient.tokenize(card, ContinuationCallback(cont))
        }

    /**
     * Braintree serves this entry point only for NRCC, delegating to the local-payment flow.
     */
    override suspend fun requestNonce(
        activity: FragmentActivity,
        paymentRequest: PaymentRequest,
        paymentMethodType: PaymentMethodType?,
        paymentClientDataResult: PaymentClientDataResult,
    ): String {
        logger.debug("requestPaymentNonce start")

        // Any other type, including null, throws PaymentMethodNotSupportedException.
        if (PaymentMethodType.NRCC != paymentMethodType) {
            logger.debug("requestPaymentNonce, payment type is not supported")
            throw PaymentMethodNotSupportedException()
        }
        logger.debug("requestPaymentNonce, payment type is NRCC")
        return getDebitCardNonce(activity, paymentClientDataResult)
    }

    override suspend fun getSepaPaymentNonce(
        paymentMethodInfo: PaymentMethodInfo,
        paymentMethodType: PaymentMethodType,
        creditCard: CreditCard?,
        activity: FragmentActivity,
        paymentClientDataResult: PaymentClientDataResult?,
        sepaPaymentMethod: SepaPaymentMethod?,
    ): String {
        logger.debug("getPaymentNonce called, paymentMethodType = $paymentMethodType")

        // A CREDIT_CARD request with a null creditCard drops to the else branch and throws, just
        // as an unsupported type does.
        return when {
            paymentMethodType === PaymentMethodType.PAYPAL -> {
                getPaypalNonce(activity)
            }
            paymentMethodType === PaymentMethodType.CREDIT_CARD &&
                creditCard != null -> {
                getCreditCardNonce(creditCard)
            }
            else -> throw PaymentMethodNotSupportedException()
        }
    }

    /**
     * Only CREDIT_CARD needs a nonce; PayPal and NRCC get theirs inside their own flows.
     */
    override suspend fun isNonceRequired(paymentMethodType: PaymentMethodType): Boolean =
        PaymentMethodType.CREDIT_CARD == paymentMethodType

    override suspend fun verifyWith3ds(
        activity: FragmentActivity,
        nonce: String,
        paymentClientDataResult: PaymentClientDataResult,
        paymentAction: PaymentAction,
        purchaseId: String?,
        paymentMethodType: PaymentMethodType?,
    ): String {
        val amount = paymentClientDataResult.amount
        // The analytics logger records the amount as the transaction id and the client token as
        // the session id before the request is logged.
        val threeDsAnalyticsLogger = createThreeDsAnalyticsLogger(
            paymentAction,
            purchaseId,
            PaymentProviderType.BRAINTREE,
            paymentMethodType,
        )
        threeDsAnalyticsLogger.setTransactionId(amount)
        threeDsAnalyticsLogger.setSessionId(paymentClientDataResult.clientToken)
        threeDsAnalyticsLogger.logRequest()

        // For example, "12.50" parses to 12.5 and triggers 3DS, while "0.00" skips it.
        val shouldPerformThreeDs = amount!!.toDouble() > 0

        // When skipped, the response is logged with an "amount is 0" exception and the incoming
        // nonce is returned unchanged.
        if (!shouldPerformThreeDs) {
            logger.info("verifyWith3ds: amount is $amount skipping 3ds verification")
            threeDsAnalyticsLogger.logResponse(null, Exception("amount is 0"))
            return nonce
        } else {
            logger.info("verifyWith3ds: amount is $amount performing 3ds verification")
            threeDsAnalyticsLogger.logImpression()
            try {
                // On success, the verified nonce replaces the original one and is logged as the
                // response.
                return get3dSecureNonce(activity, nonce, paymentAction, amount, threeDsAnalyticsLogger).also {
                    threeDsAnalyticsLogger.logResponse(it, null)
                }
            } catch (exception: UserCanceledException) {
                threeDsAnalyticsLogger.logResponse(null, exception)
                throw PaymentCancelFlowException()
            }
        }
    }

    companion object {
        /**
         * A single logger is shared by all instances and used by every flow above.
         */
        val logger: ViaLogger = ViaLogger.getLogger(BraintreePaymentClient::class.java)
    }
}
