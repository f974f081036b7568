// Stand-in for the Cardinal Commerce 3-D Secure SDK that Braintree's three-d-secure module calls; its own repository, not
package com.cardinalcommerce.cardinalmobilesdk.models;

import androidx.fragment.app.FragmentActivity;

import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver;

/** Hands the challenge's result to the receiver, with the activity that started it. */
public class CardinalChallengeObserver {
    private final FragmentActivity activity;
    private final CardinalValidateReceiver receiver;

    public CardinalChallengeObserver(FragmentActivity activity, CardinalValidateReceiver receiver) {
        this.activity = activity;
        this.receiver = receiver;
    }

    public void validated(ValidateResponse response) {
        receiver.onValidated(activity, response, null);
    }
}
