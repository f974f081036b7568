// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment 4.x), which Maven Central doesn't serve:
// a started payment awaiting approval (the stand-in never starts one).
package com.braintreepayments.api;

public class LocalPaymentResult {
    private final String approvalUrl;
    private final String paymentId;

    LocalPaymentResult(String approvalUrl, String paymentId) {
        this.approvalUrl = approvalUrl;
        this.paymentId = paymentId;
    }

    public String getApprovalUrl() {
        return approvalUrl;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
