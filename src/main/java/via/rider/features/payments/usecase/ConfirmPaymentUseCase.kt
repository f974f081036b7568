/*
 * Works out how to get a payment nonce for the profile's active payment method before a purchase
 * or booking, and returns null when no authorization step applies. The execute method picks one of
 * three outcomes. For a credit or ticket purchase on a web-view-auth method, it asks the web
 * client for a nonce. When no session is needed, or the client is a web or Stripe client, it
 * returns null. Otherwise it creates a payment session through the repository, then either builds
 * the nonce straight from the result or hands off to the client's verified-nonce flow. executeOnIO
 * runs execute on an IO coroutine and reports the result through callbacks.
 */
package via.rider.features.payments.usecase

import androidx.fragment.app.FragmentActivity
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import via.rider.account.data_manager.AccountDataHelper
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.billing.NrccPaymentEvent
import via.rider.analytics.logs.billing.PaymentSessionEvent
import via.rider.analytics.logs.billing.PaymentTokenizedEvent
import via.rider.features.payments.errors.GeneralPaymentException
import via.rider.features.payments.providers.PaymentClient
import via.rider.features.payments.providers.PaymentClientsContainer
import via.rider.features.payments.providers.StripePaymentClient
import via.rider.features.payments.providers.WebPaymentClient
import via.rider.features.payments.providers.createWebNonce
import via.rider.features.payments.repository.PaymentRepository
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.purchase.PurchaseRequestInfo
import via.rider.infra.logging.ViaLogger
import via.rider.model.payments.NonceCreationException
import via.rider.model.payments.PaymentRequest
import via.rider.util.ProfileUtils
import via.rider.util.TextFormatUtils

/**
 * Keeps no mutable state of its own. The account manager supplies account data for client data,
 * the 3DS use case decides whether a challenge is needed, and the repository creates the
 * server-side session.
 */
class ConfirmPaymentUseCase(
    private val accountManager: AccountManager,
    private val is3DsEnabledUseCase: ThreeDsRequirementUseCase,
    private val paymentRepository: PaymentRepository,
) {
    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(ConfirmPaymentUseCase::class.java)

        /**
         * Returns the shared companion logger, which the error path in executeOnIO uses.
         */
        fun getLogger(): ViaLogger {
            return logger
        }
    }

    /**
     * Tracks a PaymentSessionEvent before the repository call and a PaymentTokenizedEvent after
     * it. The second event records whether a web view state came back and the returned client
     * token. It suspends while the client builds client data and while the repository creates the
     * session.
     */
    private suspend fun createPaymentSession(
        paymentAction: PaymentAction,
        paymentMethodType: PaymentMethodType,
        paymentProviderType: PaymentProviderType?,
        profileDefaultPayMethod: PaymentMethodDetails,
        paymentRequest: PaymentRequest,
        purchaseUuid: String?,
        serverPaymentProviderType: String?,
        paymentClient: PaymentClient,
        paymentTickets: Map<String?, Int?>,
    ): PaymentClientDataResult {
        UserEngagementTracking.trackEvent(
            PaymentSessionEvent(
                paymentAction.toValue(),
                paymentMethodType.serverName,
                paymentProviderType.toString(),
                profileDefaultPayMethod.serverPaymentProviderType,
                paymentRequest.priceInCents.toString(),
                purchaseUuid
            )
        )
        val clientData = paymentClient.createClientData(AccountDataHelper.buildAccountData(accountManager))
        // A price of zero or less is sent as null, so 0 gives null and 1250 gives 1250. Both
        // analytics events still log the raw price string.
        val priceInCents = paymentRequest.priceInCents.takeIf { it > 0 }
        val result = paymentRepository.createPaymentSession(
            paymentProviderType = paymentProviderType,
            serverPaymentProviderType = serverPaymentProviderType,
            clientData = clientData,
            paymentAction = paymentAction,
            purchaseId = purchaseUuid,
            priceInCents = priceInCents,
            paymentMethodType = paymentMethodType,
            tickets = paymentTickets,
            buyTraveler = false
        )
        val paymentClientDataResult = result.paymentClientDataResult
        UserEngagementTracking.trackEvent(
            PaymentTokenizedEvent(
                paymentAction.toValue(),
                paymentMethodType.serverName,
                paymentProviderType.toString(),
                profileDefaultPayMethod.serverPaymentProviderType,
                paymentRequest.priceInCents.toString(),
                paymentClientDataResult.webViewState != null,
                purchaseUuid,
                paymentClientDataResult.clientToken
            )
        )
        return paymentClientDataResult
    }

    /**
     * Produces a nonce only for credit and ticket purchases and returns null for any other action.
     * The NRCC event is logged first with isWebFlowType true, so it is recorded even when null is
     * returned.
     */
    private suspend fun requestNonce(
        activity: FragmentActivity,
        paymentMethodType: PaymentMethodType?,
        paymentAction: PaymentAction,
        purchaseId: String?,
        paymentProviderType: PaymentProviderType?,
        paymentRequest: PaymentRequest,
        paymentClientsContainer: PaymentClientsContainer,
        paymentTickets: Map<String?, Int?>,
    ): NonceDetails? {
        logNrccEvent(
            paymentMethodType,
            paymentAction,
            purchaseId,
            isWebFlowType = true,
            paymentProviderType,
            paymentRequest
        )

        val webPaymentClient = paymentClientsContainer.getWebPaymentClient()
        // A credit purchase passes no extra parameters. A ticket purchase passes the encoded
        // ticket map under the "tickets" key.
        if (isCreditPurchase(paymentAction)) {
            return webPaymentClient.createWebNonce(
                activity,
                "pre_credit_transaction",
                null,
                PurchaseRequestInfo(
                    purchaseId, paymentAction, paymentMethodType
                )
            )
        } else if (isTicketPurchase(paymentAction)) {
            val ticketsMap = encodeTickets(paymentTickets)
            return webPaymentClient.createWebNonce(
                activity,
                "pre_ticket_transaction",
                ticketsMap,
                PurchaseRequestInfo(
                    purchaseId, paymentAction, paymentMethodType
                )
            )
        }

        // execute calls this only when isWebViewNonceRequired holds, and that already demands a
        // credit or ticket action.
        return null
    }

    /**
     * Checks whether the given action represents a credit purchase.
     */
    private fun isCreditPurchase(paymentAction: PaymentAction): Boolean {
        return PaymentAction.PURCHASE_CREDIT == paymentAction
    }

    /**
     * Checks whether payment method uses Web View authorization.
     */
    private fun isWebViewAuth(paymentMethodDetails: PaymentMethodDetails?): Boolean {
        // A null method, or a flag that is null or false, yields false.
        return paymentMethodDetails?.isTransactionWebViewAuth == true
    }

    /**
     * Checks whether the given action represents a ticket purchase.
     */
    private fun isTicketPurchase(paymentAction: PaymentAction): Boolean {
        return PaymentAction.PURCHASE_TICKET == paymentAction
    }

    /**
     * Determines if the given payment method and action require a nonce from a Web View session.
     */
    private fun isWebViewNonceRequired(
        profileDefaultPaymentMethod: PaymentMethodDetails?,
        paymentAction: PaymentAction,
    ): Boolean {
        // Both parts must hold: the method uses web-view auth, and the action is a credit or
        // ticket purchase.
        return isWebViewAuth(profileDefaultPaymentMethod) && (isCreditPurchase(paymentAction) || isTicketPurchase(paymentAction))
    }

    /**
     * Creates a NonceDetails object from a successful [PaymentClientDataResult].
     */
    private fun createNonceDetails(
        paymentMethodType: PaymentMethodType?,
        paymentClientDataResult: PaymentClientDataResult,
    ): NonceDetails? {
        // A missing nonce throws NonceCreationException with code -1 instead of returning null, so
        // this method never returns null in practice.
        if (paymentClientDataResult.nonce == null) {
            throw NonceCreationException(
                Error("paymentClientDataResult.nonce is null"),
                -1
            )
        }
        return NonceDetails(paymentClientDataResult.nonce, paymentMethodType)
    }

    /**
     * Encodes tickets into a map for Web View authorization.
     * Filters out entries with null keys or values.
     */
    private fun encodeTickets(paymentTickets: Map<String?, Int?>): Map<String, String> {
        // Entries with a null key or value are dropped, each key is wrapped in quotes, and each
        // count becomes a string. For example, {"A":2, null:1, "B":null} becomes {"\"A\"":"2"}.
        // That map is then turned into text and URL-encoded as UTF-8.
        val ticketsMapValid = paymentTickets
            .filterKeys { it != null }
            .filterValues { it != null }
            .mapKeys { "\"${it.key}\"" }
            .mapValues { it.value.toString() }

        return mapOf(
            "tickets" to URLEncoder.encode(
                TextFormatUtils.mapToString(ticketsMapValid), "UTF-8"
            )
        )
    }

    /**
     * Logs an NRCC-specific payment event when applicable.
     */
    private fun logNrccEvent(
        paymentMethodType: PaymentMethodType?,
        paymentAction: PaymentAction,
        purchaseUuid: String?,
        isWebFlowType: Boolean,
        paymentProviderType: PaymentProviderType?,
        paymentRequest: PaymentRequest,
    ) {
        // Only the NRCC type emits an event. A null provider type is logged as the string "null".
        if (PaymentMethodType.NRCC == paymentMethodType) {
            UserEngagementTracking.trackEvent(
                NrccPaymentEvent(
                    paymentAction.toValue(),
                    purchaseUuid,
                    isWebFlowType,
                    paymentProviderType.toString(),
                    paymentRequest.priceInCents.toString()
                )
            )
        }
    }

    /**
     * Determines whether the payment session creation step should be skipped.
     * Returns true if the payment method doesn't require a session before charge, is not a nonce-based method,
     * and does not satisfy the 3DS challenge flow conditions.
     * Throws if the payment method type or provider type is missing.
     */
    private fun shouldSkipSessionCreation(
        paymentRequest: PaymentRequest,
        paymentMethodDetails: PaymentMethodDetails,
        paymentMethodType: PaymentMethodType?,
        paymentProviderType: PaymentProviderType?,
    ): Boolean {
        // The 3DS check runs before the null checks below, so it is queried even when the method
        // then throws.
        val shouldVerify3ds = is3DsEnabledUseCase.shouldVerifyWith3ds(paymentRequest)

        val is3dsChallengeRequired = shouldVerify3ds && paymentProviderType != null
        val isNonceRequired =
            paymentMethodType != null && paymentMethodType.isNoncePaymentRequired && paymentProviderType != null

        // The exception is thrown when either value is null. A returned value therefore means both
        // are non-null, which execute relies on.
        if (paymentMethodType == null || paymentProviderType == null) {
            throw GeneralPaymentException("paymentMethodType is null")
        }

        // Example: a CREDIT_CARD with no session-before-charge and no nonce requirement, but with
        // 3DS required, gives false, so the session is created. The same flags on a type other
        // than credit card give true, so the session is skipped.
        return !(paymentMethodDetails.isCreatePaymentSessionBeforeCharge ||
                isNonceRequired ||
                (paymentMethodType == PaymentMethodType.CREDIT_CARD && is3dsChallengeRequired))
    }

    /**
     * Returns null when there is no active payment method, when the method skips authorization for
     * a BOOK_RIDE action, or when no client matches the method.
     */
    suspend fun execute(
        activity: FragmentActivity,
        paymentClientsContainer: PaymentClientsContainer,
        paymentRequest: PaymentRequest,
        paymentAction: PaymentAction,
        purchaseId: String?,
        tickets: Map<String?, Int?> = emptyMap(),
    ): NonceDetails? {
        val profileDefaultPayMethod = ProfileUtils.getActivePaymentMethod() ?: return null
        if (profileDefaultPayMethod.isSkipAuthorizationOnBooking && paymentAction == PaymentAction.BOOK_RIDE) {
            return null
        }
        val paymentMethodType = profileDefaultPayMethod.paymentMethod
        // The client is chosen by method type, provider type and the web-view auth flag.
        val paymentClient = paymentClientsContainer.getClient(
            paymentMethodType,
            profileDefaultPayMethod.paymentProviderType,
            profileDefaultPayMethod.isTransactionWebViewAuth
        ) ?: return null

        val serverPaymentProviderType = profileDefaultPayMethod.serverPaymentProviderType
        logger.debug("Tokenizing payment for paymentMethodType: $paymentMethodType")

        // Branch 1: WebView Nonce Creation
        if (isWebViewNonceRequired(profileDefaultPayMethod, paymentAction)) {
            // The web-view branch is checked before any session logic. The client's provider type
            // reaches requestNonce only for the NRCC event.
            return requestNonce(
                activity,
                paymentMethodType,
                paymentAction,
                purchaseId,
                paymentClient.getProviderType(),
                paymentRequest,
                paymentClientsContainer,
                tickets
            )
        }

        // No nonce if session creation is not required or the client doesn't use a session.
        if (shouldSkipSessionCreation(
                paymentRequest, profileDefaultPayMethod, paymentMethodType, paymentClient.getProviderType()
            ) || paymentClient is WebPaymentClient || paymentClient is StripePaymentClient) {
            // Web and Stripe clients return null here even when a session would otherwise be
            // required.
            return null
        }


        // Branch 2: Create Payment Session
        logger.debug("Creating payment session for paymentMethodType: $paymentMethodType")
        // The non-null assertion holds because shouldSkipSessionCreation throws when the method
        // type is null.
        val paymentClientDataResult: PaymentClientDataResult = createPaymentSession(
            paymentAction,
            paymentMethodType!!,
            paymentClient.getProviderType(),
            profileDefaultPayMethod,
            paymentRequest,
            purchaseId,
            serverPaymentProviderType,
            paymentClient,
            tickets
        )

        // When the session result says 3DS can be skipped, the nonce comes straight from the
        // session result, and a missing nonce throws.
        if (paymentClientDataResult.shouldSkip3ds()) {
            return createNonceDetails(paymentMethodType, paymentClientDataResult)
        }

        // Follow the regular 3DS challenge
        logNrccEvent(
            paymentMethodType,
            paymentAction,
            purchaseId,
            isWebFlowType = false,
            paymentClient.getProviderType(),
            paymentRequest
        )
        // Hands the session result to the client, which runs the 3DS challenge and returns the
        // verified nonce.
        return paymentClient.getVerifiedNonce(
            activity,
            paymentClientsContainer,
            paymentRequest,
            paymentMethodType,
            paymentAction,
            paymentClientDataResult,
            purchaseId,
            paymentClient.getProviderType()
        )
    }

    /**
     * Starts a new coroutine on Dispatchers.IO and returns at once. Both callbacks run on that IO
     * thread, so any UI work they do must switch threads.
     */
    fun executeOnIO(
        activity: FragmentActivity,
        paymentClientsContainer: PaymentClientsContainer,
        paymentRequest: PaymentRequest,
        paymentAction: PaymentAction,
        purchaseId: String?,
        tickets: Map<String?, Int?>,
        callback: (NonceDetails?) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val nonceDetails = execute(
                    activity,
                    paymentClientsContainer,
                    paymentRequest,
                    paymentAction,
                    purchaseId,
                    tickets
                )
                callback(nonceDetails)
            } catch (e: Exception) {
                // Any Exception from execute, including the two nonce or payment exceptions thrown
                // above, is logged as a warning and then passed to onError instead of callback.
                getLogger().warning("Error while tokenizing payment", e)
                onError(e)
            }
        }
    }

}
