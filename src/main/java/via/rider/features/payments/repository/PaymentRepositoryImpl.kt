/*
 * Turns the callback-based frontend requests into suspend calls. Each method builds a request
 * object, gives it the response and error listeners from request(), and sends it, then stays
 * suspended until one listener fires. Most methods read credentials(), the current city and the
 * client details at the moment the request is built. getAvailablePaymentMethods instead sends
 * whatever its caller passes.
 */
package via.rider.features.payments.repository

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderClientData
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.request.EditPaymentMethodRequest
import via.rider.frontend.request.GetAvailablePaymentMethodsRequest
import via.rider.frontend.request.InitPaymentProviderRequest
import via.rider.frontend.request.PaymentMethodInitRequest
import via.rider.frontend.request.PaymentSessionRequest
import via.rider.frontend.response.AddEditCreditCardResponse
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse
import via.rider.frontend.response.InitPaymentProviderResponse
import via.rider.frontend.response.PaymentSessionResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.util.ClientUtil

/** Sends the payment requests of the rider's account; a JWT-authenticated rider sends no stored credentials. */
class PaymentRepositoryImpl(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val cityManager: CityManager,
) : PaymentRepository {

    /**
     * A JWT-authenticated rider gets null; otherwise this is the account's stored credentials, or
     * null when none are stored. It is evaluated per request, so each call reflects the sign-in
     * state at that moment.
     */
    private fun credentials(): WhoAmI? =
        if (isUserJwtAuthenticatedUseCase()) null else accountRepository.getCredentials().orElse(null)

    /**
     * A response resumes the coroutine with its value, and an APIError resumes it by throwing that
     * error. The isActive checks drop any callback that arrives after the coroutine was cancelled
     * or already resumed, because resuming a continuation twice throws.
     */
    private suspend fun <T> request(send: (ResponseListener<T>, ErrorListener) -> Unit): T =
        suspendCancellableCoroutine { continuation ->
            send(
                { response -> if (continuation.isActive) continuation.resume(response) },
                { error: APIError -> if (continuation.isActive) continuation.resumeWithException(error) },
            )
        }

    /**
     * The eleven session arguments follow credentials, city and client details positionally, so
     * they must stay in the order PaymentSessionRequest's constructor expects.
     */
    override suspend fun createPaymentSession(
        paymentProviderType: PaymentProviderType?,
        serverPaymentProviderType: String?,
        clientData: PaymentProviderClientData,
        paymentAction: PaymentAction,
        purchaseId: String?,
        priceInCents: Int?,
        paymentMethodType: PaymentMethodType?,
        tickets: Map<String?, Int?>?,
        buyTraveler: Boolean,
        nonce: String?,
        configId: String?,
    ): PaymentSessionResponse = request { onResponse, onError ->
        PaymentSessionRequest(
            credentials(), cityManager.getCurrentCityId(), clientUtil.getClientDetails(),
            paymentProviderType, serverPaymentProviderType, clientData, paymentAction, purchaseId, priceInCents,
            paymentMethodType, tickets, buyTraveler, nonce, configId, onResponse, onError,
        ).send()
    }

    /**
     * accountId may be null and is sent as given next to the provider name.
     */
    override suspend fun initPaymentProvider(providerName: String, accountId: String?): InitPaymentProviderResponse =
        request { onResponse, onError ->
            InitPaymentProviderRequest(
                credentials(), cityManager.getCurrentCityId(), clientUtil.getClientDetails(), providerName, accountId,
                onResponse, onError,
            ).send()
        }

    /**
     * Uses the caller's credentials, city id and client details instead of the repository's own.
     * The listing can therefore be for a city other than the current one.
     */
    override suspend fun getAvailablePaymentMethods(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails,
    ): GetAvailablePaymentMethodsResponse = request { onResponse, onError ->
        GetAvailablePaymentMethodsRequest(credentials, cityId, clientDetails, onResponse, onError).send()
    }

    override suspend fun editPaymentMethod(
        paymentMethodId: Long,
        paymentMethodForInit: PaymentMethodForInit,
    ): AddEditCreditCardResponse = request { onResponse, onError ->
        EditPaymentMethodRequest(
            credentials(), cityManager.getCurrentCityId(), clientUtil.getClientDetails(), paymentMethodId,
            paymentMethodForInit, onResponse, onError,
        ).send()
    }

    /**
     * lastFourDigits only appears in the debug log line and is not passed to the request;
     * profileId is sent.
     */
    override suspend fun addPaymentMethod(
        paymentMethodForInit: PaymentMethodForInit,
        lastFourDigits: String,
        profileId: Long,
    ): AddEditCreditCardResponse = request { onResponse, onError ->
        logger.debug("add payment method ending in $lastFourDigits to profile $profileId")
        PaymentMethodInitRequest(
            credentials(), cityManager.getCurrentCityId(), clientUtil.getClientDetails(), paymentMethodForInit,
            profileId, onResponse, onError,
        ).send()
    }

    /**
     * One logger shared by all instances, used only by addPaymentMethod.
     */
    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(PaymentRepositoryImpl::class.java)
    }
}
