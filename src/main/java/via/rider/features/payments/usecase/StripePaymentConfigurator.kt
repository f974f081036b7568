package via.rider.features.payments.usecase

import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import com.stripe.android.PaymentConfiguration
import javax.inject.Inject
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.response.account.PaymentProviderPublicConfigs
import via.rider.repository.LocalRiderConfigurationRepository

class StripePaymentConfigurator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val riderConfigurationRepository: LocalRiderConfigurationRepository
) {

    /**
     * Reads only the STRIPE_V2 entry. The account id may be null and is passed on as is.
     */
    private fun configureStripe(paymentProviderPublicConfigs: PaymentProviderPublicConfigs?) {
        val stripeConfig = paymentProviderPublicConfigs
                ?.paymentProviderPublicConfigs
                ?.get(PaymentProviderType.STRIPE_V2.providerName)
        val accountId = stripeConfig?.accountId
        val publishedKey = stripeConfig?.clientSdkPublishKey
        // A missing entry or missing publish key takes the PaymentConfiguration.clearInstance() path instead
        // of init.
        publishedKey?.let {
            PaymentConfiguration
                .init(context, it, accountId)
        } ?: PaymentConfiguration.clearInstance()
    }

    fun initialize() {
        // With no rider configuration or no public provider configs, Stripe is left untouched and
        // neither init nor clearInstance() runs.
        riderConfigurationRepository.getRiderConfiguration()?.paymentProviderPublicConfigs?.let {
            configureStripe(
                it
            )
        }
    }
}
