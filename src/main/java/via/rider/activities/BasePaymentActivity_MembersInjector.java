package via.rider.activities;

import dagger.MembersInjector;

import via.rider.features.payments.providers.PaymentCardScanner;

public final class BasePaymentActivity_MembersInjector implements MembersInjector<BasePaymentActivity> {
    /**
     * Sets the scanner that onActivityResult uses to parse results.
     */
    public static void injectPaymentSdkClient(BasePaymentActivity instance, PaymentCardScanner paymentSdkClient) {
        instance.paymentSdkClient = paymentSdkClient;
    }
}
