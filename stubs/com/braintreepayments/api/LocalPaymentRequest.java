// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment 4.x), which Maven Central doesn't serve.
package com.braintreepayments.api;

public class LocalPaymentRequest {
    private String paymentType;
    private String amount;
    private String currencyCode;

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
