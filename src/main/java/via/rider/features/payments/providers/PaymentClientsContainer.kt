package via.rider.features.payments.providers

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.ClientTokenProvider
import dagger.hilt.android.scopes.ActivityScoped
import javax.inject.Inject
import via.rider.account.data_manager.AccountManager
import via.rider.features.payments.repository.PaymentRepository
import via.rider.features.payments.repository.PaymentRepositoryAlt
import via.rider.features.payments.usecase.BraintreeClientTokenProviderRequestedUseCase
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType

/**
 * The payment clients of one activity. They are built with the activity, since the SDKs register their
 * result launchers and lifecycle observers while it is created.
 */
@ActivityScoped
class PaymentClientsContainer @Inject constructor(
    activity: Activity,
    paymentRepository: PaymentRepository,
    accountManager: AccountManager,
    webPaymentRepository: PaymentRepositoryAlt,
) {
    private val webPaymentClient = WebPaymentClient(webPaymentRepository)
    private val clients: Map<PaymentProviderType, PaymentClient> = (activity as FragmentActivity).let { fragmentActivity ->
        val tokenUseCase = BraintreeClientTokenProviderRequestedUseCase(paymentRepository, accountManager, fragmentActivity)
        mapOf(
            PaymentProviderType.BRAINTREE to BraintreePaymentClient(fragmentActivity, ClientTokenProvider(tokenUseCase::execute), null),
            PaymentProviderType.ADYEN to AdyenPaymentClient(),
            PaymentProviderType.CREDIT_GUARD to CreditGuardPaymentClient(),
            PaymentProviderType.STRIPE_V2 to StripePaymentClient(fragmentActivity),
            PaymentProviderType.WEB_PAYMENT_CLIENT to webPaymentClient,
            PaymentProviderType.GENERIC_PAYMENT_PROVIDER to webPaymentClient,
        )
    }

    fun getWebPaymentClient(): WebPaymentClient = webPaymentClient

    /** The client of [providerType]; a method whose transactions are authorized in a web view goes to the web client. */
    fun getClient(
        paymentMethodType: PaymentMethodType?,
        providerType: PaymentProviderType?,
        isWebPaymentClient: Boolean,
    ): PaymentClient? =
        if (isWebPaymentClient) webPaymentClient
        else providerType?.let(clients::get)

    fun getPaymentClient(paymentMethodType: PaymentMethodType?, providerType: PaymentProviderType?): PaymentClient? =
        getClient(paymentMethodType, providerType, false)
}
