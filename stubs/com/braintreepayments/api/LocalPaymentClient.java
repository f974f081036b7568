// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment 4.x), which Maven Central doesn't serve.
// The local payment service is not available here: starting or approving a payment fails with a BraintreeException.
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

public class LocalPaymentClient {
    private static final String NOT_AVAILABLE = "Local payments are not available";
    private LocalPaymentListener listener;

    public LocalPaymentClient(FragmentActivity activity, BraintreeClient braintreeClient) {}

    public void setListener(LocalPaymentListener listener) {
        this.listener = listener;
    }

    public void startPayment(LocalPaymentRequest request, LocalPaymentStartCallback callback) {
        callback.onResult(null, new BraintreeException(NOT_AVAILABLE));
    }

    public void approvePayment(FragmentActivity activity, LocalPaymentResult localPaymentResult) {
        if (listener != null) {
            listener.onLocalPaymentFailure(new BraintreeException(NOT_AVAILABLE));
        }
    }
}
