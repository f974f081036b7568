// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment 4.x), which Maven Central doesn't serve.
package com.braintreepayments.api;

public interface LocalPaymentListener {
    void onLocalPaymentSuccess(LocalPaymentNonce localPaymentNonce);

    void onLocalPaymentFailure(Exception error);
}
