/*
 * Declares the suspend calls for the rider's payment methods: opening a provider session,
 * initialising a provider, listing the available methods, and adding or editing a method.
 * PaymentRepositoryImpl fills in the caller's credentials, current city and client details itself.
 * The exception is getAvailablePaymentMethods, whose callers pass those three values in.
 */
package via.rider.features.payments.repository

import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderClientData
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.response.AddEditCreditCardResponse
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse
import via.rider.frontend.response.InitPaymentProviderResponse
import via.rider.frontend.response.PaymentSessionResponse

/** The rider's payment methods on the backend; every call throws the APIError of a failed request. */
interface PaymentRepository {
    /**
     * Only the provider types, client data and action have no default. The rest default to null or
     * false and are sent as given, so a caller that omits purchaseId or nonce sends them as null.
     */
    suspend fun createPaymentSession(
        paymentProviderType: PaymentProviderType?,
        serverPaymentProviderType: String?,
        clientData: PaymentProviderClientData,
        paymentAction: PaymentAction,
        purchaseId: String? = null,
        priceInCents: Int? = null,
        paymentMethodType: PaymentMethodType? = null,
        tickets: Map<String?, Int?>? = null,
        buyTraveler: Boolean = false,
        nonce: String? = null,
        configId: String? = null,
    ): PaymentSessionResponse

    suspend fun initPaymentProvider(providerName: String, accountId: String?): InitPaymentProviderResponse

    suspend fun getAvailablePaymentMethods(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails,
    ): GetAvailablePaymentMethodsResponse

    suspend fun editPaymentMethod(paymentMethodId: Long, paymentMethodForInit: PaymentMethodForInit): AddEditCreditCardResponse

    suspend fun addPaymentMethod(paymentMethodForInit: PaymentMethodForInit, lastFourDigits: String, profileId: Long): AddEditCreditCardResponse
}
