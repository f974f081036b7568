// Stand-in for Google Pay (play-services-wallet), which Maven Central doesn't serve: the card recognition answer.
// The stand-in PaymentsClient never gives one (card recognition is not available).
package com.google.android.gms.wallet;

import android.app.PendingIntent;

public final class PaymentCardRecognitionIntentResponse {
    private final PendingIntent pendingIntent;

    private PaymentCardRecognitionIntentResponse(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPaymentCardRecognitionPendingIntent() {
        return pendingIntent;
    }
}
