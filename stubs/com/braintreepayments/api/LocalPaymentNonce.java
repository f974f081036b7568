// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment 4.x), which Maven Central doesn't serve:
// the nonce of an approved local payment.
package com.braintreepayments.api;

public class LocalPaymentNonce extends PaymentMethodNonce {
    LocalPaymentNonce(String nonce, boolean isDefault) {
        super(nonce, isDefault);
    }
}
