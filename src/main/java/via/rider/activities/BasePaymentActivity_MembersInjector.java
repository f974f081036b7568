/*
 * Dagger MembersInjector that sets BasePaymentActivity's paymentSdkClient: each injectMembers call
 * draws one instance from the provider and assigns it through the static helper.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.payments.providers.PaymentCardScanner;

public final class BasePaymentActivity_MembersInjector implements MembersInjector<BasePaymentActivity> {
    private final Provider<PaymentCardScanner> paymentSdkClientProvider;

    public BasePaymentActivity_MembersInjector(Provider<PaymentCardScanner> paymentSdkClientProvider) {
        this.paymentSdkClientProvider = paymentSdkClientProvider;
    }

    @Override
    public void injectMembers(BasePaymentActivity instance) {
        injectPaymentSdkClient(instance, paymentSdkClientProvider.get());
    }

    /**
     * Assigns the protected field directly, which works because both classes share the package.
     */
    public static void injectPaymentSdkClient(BasePaymentActivity instance, PaymentCardScanner paymentSdkClient) {
        instance.paymentSdkClient = paymentSdkClient;
    }
}
